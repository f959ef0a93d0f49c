/*
 * Opens the first Land Cruiser ad through the list screen and checks what the details screen shows
 * and sends: its fields, the view count recorded on the server, the call and SMS intents,
 * favourite toggling with its icon, and spam reporting after a confirmation. Server state is read
 * back with call, so each test checks both the screen and what the server stored.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The details screen reads the ad from gs.classifiedDetail at the "Position" extra, as the list
 * screens fill it; favourite and spam send the stored userid, mobilenumber and deviceudidid.
 */
public class ClassifiedDetailsActivityTest extends AppTest {

	@Test
	public void showsTheAdCountsAViewAndCallsOrTextsThePoster() throws Exception {
		ClassifiedDetailsActivity details = openFirstLandCruiser();
		assertEquals(2, ((ViewPager) details.findViewById(R.id.ads)).getAdapter().getCount());
		assertEquals(string(R.string.priceL) + " 21000", text(details, R.id.price));
		assertEquals(string(R.string.descriptionL) + " Land Cruiser 2023, as new", text(details, R.id.desc));
		assertEquals("2025-01-26 18:00", text(details, R.id.date));
		assertEquals("96550001001", text(details, R.id.mob));
		assertEquals(string(R.string.views) + " 1", text(details, R.id.views));
		// The screen shows the count it was given, 1, while the server's count for 1013 must reach
		// 2, so the visit is recorded once. The check polls GetClassifieds until then.
		waitFor(() -> "2".equals(landCruiser1013().optString("Views")));

		details.findViewById(R.id.call).performClick();
		Intent call = next(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Calling puts + in front of the shown number, while the SMS below uses the number without
		// it.
		assertEquals("tel:+96550001001", call.getDataString());
		details.findViewById(R.id.email).performClick();
		Intent sms = next(details);
		// Either ACTION_VIEW or ACTION_SENDTO is accepted, with any scheme starting with sms.
		assertTrue(sms.getAction(), Intent.ACTION_VIEW.equals(sms.getAction()) || Intent.ACTION_SENDTO.equals(sms.getAction()));
		assertTrue(sms.getData().getScheme(), sms.getData().getScheme().startsWith("sms"));
		assertEquals("96550001001", sms.getData().getSchemeSpecificPart());
	}

	@Test
	public void favouriteTogglesOnThenOff() throws Exception {
		// The favourite request sends the stored login, so the user signs in first.
		signIn("50001003");
		ClassifiedDetailsActivity details = openFirstLandCruiser();
		ImageView favourite = (ImageView) details.findViewById(R.id.favourite);
		// getCreatedFromResId tells which drawable resource the ImageView was given, so the icon
		// state is checked without comparing bitmaps.
		assertEquals(R.drawable.fav, shadowOf(favourite.getDrawable()).getCreatedFromResId());

		assertEquals(string(R.string.classifiedFavouriteSuccessful), messageAfter(favourite::performClick));
		assertEquals(R.drawable.fav_active, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		// The server must now hold exactly one favourite for this user, namely 1013.
		JSONArray favs = favourites();
		assertEquals(1, favs.length());
		assertEquals("1013", favs.getJSONObject(0).getString("ClassifiedID"));

		assertEquals(string(R.string.classifiedFavouriteRemovedSuccessful), messageAfter(favourite::performClick));
		assertEquals(R.drawable.fav, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertEquals(0, favourites().length());
	}

	@Test
	public void favouriteWithoutSignInShowsProblemAndKeepsTheIcon() {
		ClassifiedDetailsActivity details = openFirstLandCruiser();
		ImageView favourite = (ImageView) details.findViewById(R.id.favourite);
		// With no stored login the request fails, and the icon must stay fav.
		assertEquals(string(R.string.someProblemOccured), messageAfter(favourite::performClick));
		assertEquals(R.drawable.fav, shadowOf(favourite.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reportSpamAfterConfirming() throws Exception {
		signIn("50001003");
		ClassifiedDetailsActivity details = openFirstLandCruiser();
		// The spam button first asks for confirmation, and only the positive button sends the
		// report.
		assertEquals(string(R.string.reportSpamMsg), messageAfter(details.findViewById(R.id.spam)::performClick));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.reportSpamSuccessful),
				messageAfter(confirm.getButton(AlertDialog.BUTTON_POSITIVE)::performClick));
		// Another user's report makes two when the app's one was stored.
		JSONObject other = call("MarkSpam", "{'userid':'1','mobilenumber':'96550001001','classifiedID':'1013','categorytype':'5'}");
		assertEquals("2", other.getString("SpamReports"));
	}

	/** Opens the Land Cruiser list (leaf 51) as CategoriesActivity5 does, and taps its first row (1013). */
	private ClassifiedDetailsActivity openFirstLandCruiser() {
		gs.classifiedType = "2";
		Intent intent = new Intent(app, ClassifiedActivity.class).putExtra("CategoryType", "5")
				.putExtra("CategoryID1", "2").putExtra("CategoryID2", "21").putExtra("CategoryID3", "31")
				.putExtra("CategoryID4", "41").putExtra("CategoryID5", "51").putExtra("Title", "Land Cruiser");
		ClassifiedActivity list = start(ClassifiedActivity.class, intent);
		ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter() != null);
		// Only the first page is needed, because 1013 is row 0.
		shadowOf(rows).performItemClick(0);
		return start(ClassifiedDetailsActivity.class, next(list));
	}

	/** Runs the action and returns the message of the alert dialog it brings up. */
	private static String messageAfter(Runnable action) {
		// Taking the dialog shown before the action and waiting for a different one means a dialog
		// left from an earlier step is never read as the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return dialogMessage();
	}

	private JSONObject landCruiser1013() {
		// Reads the first classified of leaf 51 from the server. Checked exceptions are wrapped so
		// the method can run inside a waitFor lambda.
		try {
			return call("GetClassifieds", "{'category5id':'51','isfirstid':'1'}")
					.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds").getJSONObject(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The signed-in user's favourites as the server keeps them. */
	private JSONArray favourites() throws Exception {
		// login() supplies the userid, mobilenumber and deviceid fields, so the body is exactly
		// that object.
		return call("GetFavAds", "{" + login() + "}")
				.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds");
	}
}
