/*
 * Walks the category screens the way the app chains them. Each test starts a screen from the
 * Intent the previous one recorded, waits until its list is filled, and checks the title, banner
 * count, classified count and rows. It also checks that banners advance one page within two
 * seconds while shown and stop after onDestroy. A missing network must show the internet dialog
 * and leave the list without an adapter.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class CategoriesActivityTest extends AppTest {

	@Test
	public void menuOpensLevelOneAndEachLevelOpensTheNextDownToTheList() {
		MenuActivity menu = start(MenuActivity.class, null);
		// The click only records an Intent. The test starts level one from that Intent itself,
		// because Robolectric does not launch started activities.
		click(menu, R.string.categories);
		CategoriesActivity1 level1 = start(CategoriesActivity1.class, next(menu));
		// Level one has no title to check, hence null; it reports 23 classifieds in 4 rows.
		showsLevel(level1, null, 23, 4);
		ViewPager banners = (ViewPager) level1.findViewById(R.id.ad);
		int page = banners.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With two banners the page wraps around: starting on 0 it expects 1, and starting on 1 it
		// expects 0.
		assertEquals("the banners rotate", (page + 1) % 2, banners.getCurrentItem());

		// Services (4) has no next level: it opens the classified list of category 4 alone.
		Intent leaf = tap(level1, 3);
		assertEquals(ClassifiedActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals("4", leaf.getStringExtra("CategoryID1"));
		// A top-level leaf sends CategoryID2 as an empty string, not as a missing extra.
		assertEquals("", leaf.getStringExtra("CategoryID2"));
		assertEquals("Services", leaf.getStringExtra("Title"));

		// Vehicles 2 -> Cars 21 -> Japanese 31 -> Toyota 41, each screen on the Intent of the one before.
		CategoriesActivity2 level2 = start(CategoriesActivity2.class, tap(level1, 1));
		// Each level is checked against the count the server reports for the category just chosen:
		// 17, 16, 15, then 14, always with 2 rows.
		showsLevel(level2, "Vehicles", 17, 2);
		CategoriesActivity3 level3 = start(CategoriesActivity3.class, tap(level2, 0));
		showsLevel(level3, "Cars", 16, 2);
		CategoriesActivity4 level4 = start(CategoriesActivity4.class, tap(level3, 0));
		showsLevel(level4, "Japanese", 15, 2);
		CategoriesActivity5 level5 = start(CategoriesActivity5.class, tap(level4, 0));
		showsLevel(level5, "Toyota", 14, 2);

		// Land Cruiser 51: the list of its 13 classifieds.
		ClassifiedActivity list = start(ClassifiedActivity.class, tap(level5, 0));
		assertEquals("Land Cruiser", ((TextView) list.findViewById(R.id.title)).getText().toString());
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		// The count label reads 13 even though, as ClassifiedActivityTest shows, the list's first
		// page holds only 10 rows.
		assertEquals(string(R.string.count) + " 13", ((TextView) list.findViewById(R.id.count)).getText().toString());

		// Left screens stop rotating their banners.
		stopRotatingOnDestroy(level1, level2, level3, level4, level5, list);
	}

	@Test
	public void offlineLevelOneShowsTheInternetDialog() {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CategoriesActivity1 level1 = start(CategoriesActivity1.class, null);
		assertEquals(string(R.string.pleaseCheckYourInternetConnection), dialogMessage());
		assertNull(((ListView) level1.findViewById(R.id.list)).getAdapter());
	}

	/** Waits for the level's GetCategories and checks its title, banners, count and rows. */
	private void showsLevel(Activity level, String title, int count, int rows) {
		ListView list = (ListView) level.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		if (title != null)
			assertEquals(title, ((TextView) level.findViewById(R.id.title)).getText().toString());
		// Every level must show exactly two banners.
		assertEquals(2, ((ViewPager) level.findViewById(R.id.ad)).getAdapter().getCount());
		assertEquals(string(R.string.count) + " " + count, ((TextView) level.findViewById(R.id.count)).getText().toString());
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** Destroys the screens as Android does when they are left, then checks that no banner moves. */
	private static void stopRotatingOnDestroy(Activity... screens) {
		// Pages are recorded before each destroy. Then two seconds are idled, the same span that
		// moved a banner earlier, so any rotation still running would change a page.
		ViewPager[] banners = new ViewPager[screens.length];
		int[] pages = new int[screens.length];
		for (int i = 0; i < screens.length; i++) {
			banners[i] = (ViewPager) screens[i].findViewById(R.id.ad);
			pages[i] = banners[i].getCurrentItem();
			// callActivityOnDestroy runs onDestroy only, without pause or stop, so onDestroy by
			// itself must stop the rotation.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screens[i]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getLocalClassName(), pages[i], banners[i].getCurrentItem());
	}

	/** Taps a row and returns the Intent it started. */
	private static Intent tap(Activity level, int row) {
		// Fires the list's item click listener for that row; next then returns the Intent the
		// listener started, or null if it started none.
		shadowOf((ListView) level.findViewById(R.id.list)).performItemClick(row);
		return next(level);
	}
}
