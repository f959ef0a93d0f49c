/*
 * Tests of the stores flow: walk starts StoreActivity and taps rows by their shown names, starting
 * each next screen from the intent the previous one fired, down to an offer's details. The offer
 * tests check its text, pager, image download and contact intents, and use offerViews to read the
 * server's Views count after the screen has opened. The rotation test holds AsyncTask work in a
 * paused executor so the stores screen is recreated while it is still loading.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class StoreActivityTest extends AppTest {

	@Test
	public void walksFromStoresToOfferDetailsAndContactsTheStore() throws Exception {
		StoreOfferDetailsActivity offer = (StoreOfferDetailsActivity) walk("Gulf Electronics", "Phones", "Smartphones",
				"20% off Galaxy phones");
		assertEquals("20% off Galaxy phones", text(offer, R.id.title));
		assertEquals("Expiry Date: 2025-12-31", text(offer, R.id.exdate));
		// The description is built from labelled lines, each ending in a newline, with one blank
		// line at the end.
		assertEquals(string(R.string.storeL) + "Gulf Electronics\n" + string(R.string.storeCategory) + "Phones\n"
				+ string(R.string.storeSubCategory) + "Smartphones\n" + string(R.string.views) + "5\n"
				+ string(R.string.descriptionL) + "All Galaxy models, this month only\n\n", text(offer, R.id.desc));
		assertEquals(2, ((ViewPager) offer.findViewById(R.id.ads)).getAdapter().getCount());
		// The first image URL of the first cached offer must download and decode to a bitmap.
		try (InputStream in = new URL(gs.storeoffer.get(0).Images.get(0)).openStream()) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
		// The screen showed 5 views; the server's count reaches 6 once opening the offer is
		// recorded, which happens asynchronously.
		waitFor(() -> "6".equals(offerViews("1", 0)));

		offer.findViewById(R.id.call).performClick();
		Intent call = next(offer);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses the number with a plus sign, while the SMS uses the same digits without
		// it.
		assertEquals("tel:+96522001100", call.getDataString());
		offer.findViewById(R.id.email).performClick();
		Intent sms = next(offer);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:96522001100", sms.getDataString());
	}

	@Test
	public void offerWithoutStoreOpensWithoutStoreLine() {
		StoreOfferDetailsActivity offer = (StoreOfferDetailsActivity) walk("Gulf Electronics", "Phones", "Accessories",
				"Partner offer: chargers");
		assertEquals("Partner offer: chargers", text(offer, R.id.title));
		// This offer has no store, so its description starts at the category line.
		assertEquals(string(R.string.storeCategory) + "Phones\n" + string(R.string.storeSubCategory) + "Accessories\n"
				+ string(R.string.views) + "1\n" + string(R.string.descriptionL) + "Fast chargers from a partner shop\n\n",
				text(offer, R.id.desc));
		// Shown with 1 view, the offer must reach 2 on the server.
		waitFor(() -> "2".equals(offerViews("2", 0)));
		offer.findViewById(R.id.call).performClick();
		// Without a store, the call button starts nothing.
		assertNull(next(offer));
	}

	@Test
	public void rotatingWhileStoresLoadLeavesNoLoadingDialogBehind() {
		PausedExecutorService background = new PausedExecutorService();
		// Routing AsyncTask work into a paused executor holds the stores request back, so the
		// screen is still loading when it is recreated.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<StoreActivity> stores = Robolectric.buildActivity(StoreActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// recreate destroys and rebuilds the activity as a rotation would.
		stores.recreate();
		// The dialog from the destroyed instance must not stay on screen.
		assertFalse(loading.isShowing());
		// Running the held work lets the rebuilt screen fill its list.
		background.runAll();
		ListView list = (ListView) stores.get().findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/** From StoreActivity, taps the row showing each name in turn and returns the last screen opened. */
	private static Activity walk(String... names) {
		Activity screen = start(StoreActivity.class, null);
		for (String name : names) {
			ListView list = (ListView) screen.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null);
			// -1 means no row matched; if several rows share the name, the last one is used.
			int row = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.categories_merchant))
						.getText().toString()))
					row = i;
			if (row < 0)
				fail("no row shows " + name);
			list.performItemClick(null, row, row);
			Intent intent = next(screen);
			try {
				// Resolving the class named in the intent lets each hop start whatever screen the
				// tap chose.
				screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return screen;
	}

	/** The Views that the server now gives for the offer at that index of the sub-category. */
	private String offerViews(String subCategory, int index) {
		try {
			// Checked exceptions are wrapped in AssertionError so this can be called from inside
			// waitFor's lambda.
			return call("GetStoreOffers", "{'storesuubcategoryid':'" + subCategory + "'}").getJSONObject("StoreOffersResponse").getJSONArray("StoreOffers")
					.getJSONObject(index).getString("Views");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
