/*
 * Tests of the search screen: open waits for its loading dialog to close, pick sets the category
 * levels and city, and Submit either starts ClassifiedActivity for those choices or asks for a
 * category. The results screen is started from the fired intent, and its rows are read through the
 * adapter in the order the server gave them.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTest {

	@Test
	public void submitOpensClassifiedsOfTheChosenCategoryAndCity() {
		SearchActivity search = open();
		pick(search, R.id.cat1, "Vehicles");
		pick(search, R.id.cat2, "Cars");
		pick(search, R.id.cat3, "Japanese");
		pick(search, R.id.cat4, "Toyota");
		pick(search, R.id.cat5, "Land Cruiser");
		// Another level-4 entry drops the level-5 choice.
		pick(search, R.id.cat4, "Nissan");
		// Changing the level-4 entry clears the level-5 field, so it must be picked again.
		assertEquals("", text(search, R.id.cat5));
		pick(search, R.id.cat4, "Toyota");
		pick(search, R.id.cat5, "Land Cruiser");
		pick(search, R.id.city, "Kuwait City");
		click(search, R.string.submit);
		Intent found = next(search);
		assertEquals(ClassifiedActivity.class.getName(), found.getComponent().getClassName());

		ClassifiedActivity list = start(ClassifiedActivity.class, found);
		ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter() != null);
		// The count label shows the number of matches, the four Land Cruisers in the chosen city.
		assertEquals(string(R.string.count) + " 4", ((TextView) list.findViewById(R.id.count)).getText().toString());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.categories_merchant))
					.getText().toString());
		assertEquals(Arrays.asList("Land Cruiser 2022, twin turbo", "Land Cruiser 2019, sand colour",
				"Land Cruiser 2015, agency serviced", "Land Cruiser 2012, white, 180000 km"), shown);
	}

	@Test
	public void submitWithoutCategoryAsksForOne() {
		SearchActivity search = open();
		pick(search, R.id.city, "Salmiya");
		click(search, R.string.submit);
		assertEquals(string(R.string.selectMinOneCategory), dialogMessage());
		// A null from next means no screen was started.
		assertNull(next(search));
	}

	private static SearchActivity open() {
		SearchActivity search = start(SearchActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return search;
	}
}
