package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PostAdActivityTest extends AppTest {

	@Test
	public void postsAdWithGalleryPhotoInFiveLevelCategoryAndCity() throws Exception {
		signIn("60001234");
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Vehicles");
		pick(post, R.id.cat2, "Cars");
		pick(post, R.id.cat3, "Japanese");
		pick(post, R.id.cat4, "Toyota");
		pick(post, R.id.cat5, "Camry");
		pick(post, R.id.city, "Hawalli");
		assertEquals("Camry", ((TextView) post.findViewById(R.id.cat5)).getText().toString());

		File file = new File(app.getCacheDir(), "photo.png");
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(post.findViewById(R.id.image1).performClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Gallery
		Intent pickPhoto = next(post);
		assertEquals(Intent.ACTION_PICK, pickPhoto.getAction());
		shadowOf(post).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.image1)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());

		((TextView) post.findViewById(R.id.desc)).setText("Camry 2020 hybrid");
		((TextView) post.findViewById(R.id.price)).setText("5100");
		assertEquals(string(R.string.successfulPostAd), submit(post));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(post::isFinishing);

		JSONArray mine = myAds();
		assertEquals(1, mine.length());
		JSONObject ad = mine.getJSONObject(0);
		assertEquals("Camry 2020 hybrid", ad.getString("Description"));
		assertEquals("5100", ad.getString("Price"));
		assertEquals("Hawalli", ad.getJSONObject("City").getString("CityName"));
		JSONObject camryInHawalli = call("GetClassifieds", "{'category5id':'52','cityid':'2','isfirstid':'1'}");
		assertEquals(ad.getString("ClassifiedID"), camryInHawalli.getJSONObject("ClassifiedsResponse")
				.getJSONArray("Classifieds").getJSONObject(0).getString("ClassifiedID"));
		JSONArray images = ad.getJSONArray("ClassifiedImages");
		assertEquals(1, images.length());
		try (InputStream in = new URL(images.getJSONObject(0).getString("Image")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(64, served.getWidth());
			assertEquals(48, served.getHeight());
		}
	}

	@Test
	public void submitChecksCategoryDescriptionAndPrice() {
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Vehicles");
		pick(post, R.id.cat2, "Cars");
		((TextView) post.findViewById(R.id.desc)).setText("A car");
		((TextView) post.findViewById(R.id.price)).setText("100");
		assertEquals(string(R.string.ERRCategory), submit(post));

		pick(post, R.id.cat1, "Services");
		assertTrue(!post.findViewById(R.id.cat2).isEnabled());
		((TextView) post.findViewById(R.id.desc)).setText("");
		assertEquals(string(R.string.ERRDescription), submit(post));
		((TextView) post.findViewById(R.id.desc)).setText("Cleaning");
		((TextView) post.findViewById(R.id.price)).setText("");
		assertEquals(string(R.string.ERRPrice), submit(post));
	}

	@Test
	public void userPastTheLimitIsRefused() throws Exception {
		signIn("50001002");
		int before = myAds().length();
		PostAdActivity post = open();
		pick(post, R.id.cat1, "Services");
		((TextView) post.findViewById(R.id.desc)).setText("Ironing");
		((TextView) post.findViewById(R.id.price)).setText("5");
		assertEquals(string(R.string.LimitReachedPostAd), submit(post));
		assertEquals(before, myAds().length());
		assertTrue(!post.isFinishing());
	}

	private static PostAdActivity open() {
		PostAdActivity post = start(PostAdActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return post;
	}

	/** Clicks Submit and returns the message of the dialog it leads to. */
	private String submit(Activity post) {
		ShadowAlertDialog.reset();
		click(post, R.string.submit);
		return dialogMessage();
	}

	private JSONArray myAds() throws Exception {
		return call("GetMyAds", "{" + login() + "}")
				.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds");
	}
}
