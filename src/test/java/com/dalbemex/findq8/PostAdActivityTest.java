/*
 * Tests of posting an ad: open starts PostAdActivity and waits for its loading dialog to close,
 * pick chooses entries in the category and city fields, and submit clicks Submit and returns the
 * resulting dialog's message. A photo comes either from a gallery pick or from a camera capture,
 * each answered with receiveResult as the other app would answer. What was posted is read back
 * through GetMyAds and GetClassifieds, and assertPicture downloads the stored image to check the
 * size it was scaled to. The camera test registers MediaScanner under the media authority before
 * the screen opens.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

public class PostAdActivityTest extends AppTest {

	@Test
	public void postsAdWithGalleryPhotoInFiveLevelCategoryAndCity() throws Exception {
		signIn("60001234");
		PostAdActivity post = open();
		// Levels are picked from the top down, each one below the entry just chosen above it.
		pick(post, R.id.cat1, "Vehicles");
		pick(post, R.id.cat2, "Cars");
		pick(post, R.id.cat3, "Japanese");
		pick(post, R.id.cat4, "Toyota");
		pick(post, R.id.cat5, "Camry");
		pick(post, R.id.city, "Hawalli");
		assertEquals("Camry", ((TextView) post.findViewById(R.id.cat5)).getText().toString());

		File file = new File(app.getCacheDir(), "photo.png");
		// The 1300x1000 picture is larger than the app decodes, so the size of the shown bitmap
		// proves it was subsampled.
		Bitmap picture = Bitmap.createBitmap(1300, 1000, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(post.findViewById(R.id.image1).performClick());
		// Item 1 of the chooser is Gallery, which fires an ACTION_PICK intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Gallery
		Intent pickPhoto = next(post);
		assertEquals(Intent.ACTION_PICK, pickPhoto.getAction());
		// The result carries the saved file's Uri, as a gallery would return the picked photo.
		shadowOf(post).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.image1)).getDrawable()).getBitmap();
		// Subsampling by 2 turns 1300x1000 into 650x500, the size assertPicture later expects from
		// the server copy.
		assertEquals("subsampled on decode", 650, shown.getWidth());

		((TextView) post.findViewById(R.id.desc)).setText("Camry 2020 hybrid");
		((TextView) post.findViewById(R.id.price)).setText("5100");
		assertEquals(string(R.string.successfulPostAd), submit(post));
		// Pressing OK on the success dialog is what finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(post::isFinishing);

		JSONArray mine = myAds();
		assertEquals(1, mine.length());
		JSONObject ad = mine.getJSONObject(0);
		assertEquals("Camry 2020 hybrid", ad.getString("Description"));
		assertEquals("5100", ad.getString("Price"));
		assertEquals("Hawalli", ad.getJSONObject("City").getString("CityName"));
		// Querying by the chosen level-5 category and city must return the new ad first, showing
		// it was filed under the picked leaf and city.
		JSONObject camryInHawalli = call("GetClassifieds", "{'category5id':'52','cityid':'2','isfirstid':'1'}");
		assertEquals(ad.getString("ClassifiedID"), camryInHawalli.getJSONObject("ClassifiedsResponse")
				.getJSONArray("Classifieds").getJSONObject(0).getString("ClassifiedID"));
		assertPicture(ad, 650, 500);
	}

	@Test
	public void cameraShotIsScaledTo600Pixels() throws Exception {
		signIn("60001235");
		// The phone's media scanner, which Android asks about the camera's output file.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Services");
		assertTrue(post.findViewById(R.id.image1).performClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Camera
		Intent camera = next(post);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app's part: it writes a 1200x800 shot where it was asked to.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Robolectric's BitmapFactory takes sizes for this Uri from these hints, so decoding sees
		// 1200x800.
		ShadowBitmapFactory.provideWidthAndHeightHints(output, 1200, 800);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent());

		((TextView) post.findViewById(R.id.desc)).setText("Car wash");
		((TextView) post.findViewById(R.id.price)).setText("3");
		assertEquals(string(R.string.successfulPostAd), submit(post));
		// Scaling 1200x800 so the longer side is 600 gives 600x400.
		assertPicture(myAds().getJSONObject(0), 600, 400);
	}

	/** Answers a scan of a file with that file's own Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The ad's one picture, as the stand-in serves it, has the given size. */
	private static void assertPicture(JSONObject ad, int width, int height) throws Exception {
		JSONArray images = ad.getJSONArray("ClassifiedImages");
		assertEquals(1, images.length());
		try (InputStream in = new URL(images.getJSONObject(0).getString("Image")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(width, served.getWidth());
			assertEquals(height, served.getHeight());
		}
	}

	@Test
	public void submitChecksCategoryDescriptionAndPrice() {
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Vehicles");
		pick(post, R.id.cat2, "Cars");
		((TextView) post.findViewById(R.id.desc)).setText("A car");
		((TextView) post.findViewById(R.id.price)).setText("100");
		// With only two levels chosen under Vehicles, the category is incomplete and submit
		// refuses it.
		assertEquals(string(R.string.ERRCategory), submit(post));
		// A level-5 choice goes with its level-4 entry: Nissan's own level 5 is still to choose.
		pick(post, R.id.cat3, "Japanese");
		pick(post, R.id.cat4, "Toyota");
		pick(post, R.id.cat5, "Land Cruiser");
		pick(post, R.id.cat4, "Nissan");
		assertEquals(string(R.string.ERRCategory), submit(post));

		pick(post, R.id.cat1, "Services");
		// Services has no level 2, so choosing it disables the next field and makes level 1 alone
		// a complete category.
		assertTrue(!post.findViewById(R.id.cat2).isEnabled());
		((TextView) post.findViewById(R.id.desc)).setText("");
		assertEquals(string(R.string.ERRDescription), submit(post));
		((TextView) post.findViewById(R.id.desc)).setText("Cleaning");
		((TextView) post.findViewById(R.id.price)).setText("");
		assertEquals(string(R.string.ERRPrice), submit(post));
	}

	@Test
	public void userPastTheLimitIsRefused() throws Exception {
		// This user is already past the ad limit; the count taken before lets the test prove
		// nothing new was stored.
		signIn("50001002");
		int before = myAds().length();
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Services");
		((TextView) post.findViewById(R.id.desc)).setText("Ironing");
		((TextView) post.findViewById(R.id.price)).setText("5");
		assertEquals(string(R.string.LimitReachedPostAd), submit(post));
		assertEquals(before, myAds().length());
		// A refusal keeps the screen open.
		assertTrue(!post.isFinishing());
	}

	private static PostAdActivity open() {
		PostAdActivity post = start(PostAdActivity.class, null);
		// The screen shows a loading dialog while its lists load, and picks only work after it
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return post;
	}

	/** Clicks Submit and returns the message of the dialog it leads to. */
	private String submit(Activity post) {
		// Resetting first stops dialogMessage from returning the text of an older dialog.
		ShadowAlertDialog.reset();
		click(post, R.string.submit);
		return dialogMessage();
	}

	private JSONArray myAds() throws Exception {
		// login() supplies the signed-in user's fields inside the JSON object.
		return call("GetMyAds", "{" + login() + "}")
				.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds");
	}
}
