/*
 * Checks the favourites screen against favourites set straight on the server for a signed-in user.
 * The screen is reached from the menu, lists the favourites in the order the server returns them,
 * and a row opens the details with the favourite icon on. A deactivated device gets the problem
 * dialog and no list.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class FavouritesActivityTest extends AppTest {

	@Test
	public void listsTheFavouritesAndARowOpensItsDetails() throws Exception {
		signIn("50001003");
		// Favourites are set on the server directly, not through the details screen, so only the
		// list screen is under test here.
		favourite("1002");
		favourite("1020");
		MenuActivity menu = start(MenuActivity.class, null);
		click(menu, R.string.favourites);
		Intent opened = next(menu);
		assertEquals(FavouritesActivity.class.getName(), opened.getComponent().getClassName());
		FavouritesActivity favourites = start(FavouritesActivity.class, opened);
		ListView list = (ListView) favourites.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The rows come in the order the server returns them, which is not the order the ads were
		// added: 1020 comes first, then 1002.
		assertEquals("One bedroom flat in Dubai Marina", row(list, 0));
		assertEquals("Land Cruiser 2013, silver, full option", row(list, 1));

		shadowOf(list).performItemClick(1);
		ClassifiedDetailsActivity details = start(ClassifiedDetailsActivity.class, next(favourites));
		assertEquals(string(R.string.priceL) + " 7200", ((TextView) details.findViewById(R.id.price)).getText().toString());
		assertEquals(R.drawable.fav_active, shadowOf(((ImageView) details.findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void refusedRequestShowsProblem() throws Exception {
		signIn("50001003");
		// Deactivating the stored device makes the server refuse the favourites request the screen
		// sends next.
		call("DeactivateUser", "{" + login() + ",'userdeviceid':'" + prefs().getString("userdeviceid", "") + "'}");
		FavouritesActivity favourites = start(FavouritesActivity.class, null);
		assertEquals(string(R.string.someProblemOccured), dialogMessage());
		assertNull(((ListView) favourites.findViewById(R.id.list)).getAdapter());
	}

	/** Makes the ad a favourite of the signed-in user on the server. */
	private void favourite(String id) throws Exception {
		JSONObject reply = call("SetFavouriteAd", "{" + login() + ",'classifiedID':'" + id + "'}");
		// isFav comes back as the string "True", not as a JSON boolean.
		assertEquals("True", reply.getString("isFav"));
	}

	private static String row(ListView list, int position) {
		// getChildAt takes the index of a visible child, so the first visible position is
		// subtracted to reach the row for an adapter position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.categories_merchant)).getText().toString();
	}
}
