/*
 * Tests of the signed-in user's own ads: MyAdsActivity loads the list asynchronously, and the
 * tests delete one ad or all of them, then check the outcome by calling GetMyAds directly on the
 * server. confirm answers the latest confirmation and clears the dialog record, so the following
 * dialogMessage reads the outcome rather than the question. rows reads each row's title through
 * the adapter, and ids turns the server's answer into ClassifiedID strings for an order-sensitive
 * comparison.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyAdsActivityTest extends AppTest {

	@Test
	public void listsMyAdsAndDeletesOneFromItsDetails() throws Exception {
		signIn("50001003");
		MyAdsActivity mine = start(MyAdsActivity.class, null);
		ListView rows = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(Arrays.asList("Gaming laptop, 16 GB RAM", "2 bedroom apartment near the beach",
				"Nissan Patrol 2018, platinum", "Land Cruiser 2022, twin turbo", "Land Cruiser 2018, grey, warranty",
				"Land Cruiser 2015, agency serviced"), rows(rows));

		// Position 1 is the second row, the apartment ad whose details are checked below.
		rows.performItemClick(null, 1, 1);
		Intent open = next(mine);
		assertEquals(MyAdsDetailsActivity.class.getName(), open.getComponent().getClassName());
		MyAdsDetailsActivity details = start(MyAdsDetailsActivity.class, open);
		assertEquals(string(R.string.descriptionL) + " 2 bedroom apartment near the beach", text(details, R.id.desc));
		assertEquals(string(R.string.priceL) + " 350", text(details, R.id.price));
		assertEquals(string(R.string.views) + " 12", text(details, R.id.views));
		// The mobile shown is the signed-in number with 965 in front, the same form myAds sends to
		// the server.
		assertEquals("96550001003", text(details, R.id.mob));

		details.findViewById(R.id.delete).performClick();
		assertEquals(string(R.string.areYouSureDelete), confirm());
		assertEquals(string(R.string.successfullyDeletedAd), dialogMessage());
		// Five ids remain, one fewer than the six rows listed before the delete.
		assertEquals(Arrays.asList("1022", "1015", "1012", "1008", "1004"), ids(myAds("3", "96550001003")));
	}

	@Test
	public void deleteAllRemovesOnlyMyAds() throws Exception {
		signIn("50001003");
		MyAdsActivity mine = start(MyAdsActivity.class, null);
		ListView rows = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter() != null);
		// a failed delete shows its error on the screen, which stays open
		gs.URL = "http://127.0.0.1:1/Api/";
		mine.findViewById(R.id.deleteall).performClick();
		confirm();
		assertEquals(string(R.string.someProblemOccured), dialogMessage());
		// A failure must leave the screen open so the user can try again.
		assertFalse(mine.isFinishing());
		// Restoring the server URL lets the second delete-all succeed.
		gs.URL = server.url();
		mine.findViewById(R.id.deleteall).performClick();
		assertEquals(string(R.string.areYouSureDeleteAll), confirm());
		// The screen finishes only after the delete-all request returns, hence the wait.
		waitFor(mine::isFinishing);

		MyAdsActivity again = start(MyAdsActivity.class, null);
		ListView after = (ListView) again.findViewById(R.id.list);
		waitFor(() -> after.getAdapter() != null);
		assertEquals(0, after.getAdapter().getCount());
		// The other user's ten ads are untouched, which shows delete-all was limited to the
		// signed-in user.
		assertEquals(10, myAds("1", "96550001001").length());
	}

	/** Answers Yes to the latest confirmation and returns what it asked. */
	private static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String asked = shadowOf(dialog).getMessage().toString();
		// Clearing the record before the click means the next dialog found is the one the Yes
		// answer leads to, not this question.
		ShadowAlertDialog.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return asked;
	}

	private static List<String> rows(ListView list) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.categories_merchant))
					.getText().toString());
		return shown;
	}

	private static List<String> ids(JSONArray ads) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < ads.length(); i++)
			ids.add(ads.getJSONObject(i).getString("ClassifiedID"));
		return ids;
	}

	private JSONArray myAds(String userid, String mobile) throws Exception {
		// The body is built from explicit userid and mobile values rather than login(), so the ads
		// of any user can be read.
		String body = String.format("{'userid':'%s','mobilenumber':'%s'}", userid, mobile);
		return call("GetMyAds", body)
				.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds");
	}
}
