/*
 * Tests the classified list screen opened directly on leaf 51. It covers a first page of 10 rows,
 * loading the rest by scrolling to the end, keeping the rows and retrying after a failed page, not
 * repeating banners on a second visit, and a recycled row not receiving the picture meant for its
 * previous ad. scrollToEnd imitates a finger and then a smooth scroll, idling the looper until the
 * last row is visible.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.utility.ClassifiedListAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class ClassifiedActivityTest extends AppTest {

	@Test
	public void listShowsFirstPageAndScrollingToTheEndLoadsTheNext() {
		ClassifiedActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.ad)).getAdapter().getCount());
		assertEquals(string(R.string.count) + " 13", text(screen, R.id.count));
		// The server reports 13 classifieds, but the first page holds 10 rows; the other 3 arrive
		// only after scrolling to the end.
		assertEquals(10, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Land Cruiser 2023, as new", text(first, R.id.categories_merchant));
		// 1013's first picture is the yellow cross (its second, the red circle, has little green).
		ImageView icon = (ImageView) first.findViewById(R.id.categories_image);
		// The picture loads asynchronously, so the test waits until a bitmap replaces whatever
		// drawable the row showed first.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		assertEquals(64, picture.getWidth());
		// The width of 64 and a green value above 150 at pixel (32, 24) tell which of 1013's
		// pictures was shown.
		assertTrue("first picture shown", Color.green(picture.getPixel(32, 24)) > 150);

		scrollToEnd(list);
		// 10 rows plus the 3 of the second page give 13.
		waitFor(() -> list.getAdapter().getCount() == 13);
		// getChildAt counts visible children only, so this is the last visible row, which after
		// scrolling to the end is row 12.
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("Land Cruiser 2012, white, 180000 km", text(last, R.id.categories_merchant));

		// A second-page row (1002) carries its price into the details screen.
		shadowOf(list).performItemClick(11);
		ClassifiedDetailsActivity details = start(ClassifiedDetailsActivity.class, next(screen));
		assertEquals(string(R.string.priceL) + " 7200", text(details, R.id.price));
		assertEquals(string(R.string.descriptionL) + " Land Cruiser 2013, silver, full option", text(details, R.id.desc));
	}

	@Test
	public void secondVisitShowsEachBannerOnce() {
		open();
		ClassifiedActivity again = open();
		assertEquals(2, ((ViewPager) again.findViewById(R.id.ad)).getAdapter().getCount());
		// gs.adclassified still holds two banners after the second visit, so opening the screen
		// again does not add the same banners twice.
		assertEquals(2, gs.adclassified.size());
	}

	@Test
	public void failedNextPageShowsProblemKeepsTheRowsAndIsRetried() {
		ClassifiedActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Points the app's base URL at local port 1, where the test expects the next-page request
		// to fail.
		gs.URL = "http://127.0.0.1:1/Api/";
		scrollToEnd(list);
		assertEquals(string(R.string.someProblemOccured), dialogMessage());
		assertEquals("loading footer removed, rows kept", 10, list.getAdapter().getCount());

		gs.URL = server.url();
		// Scrolling back to the top and idling first makes the next scroll a new move to the last
		// row.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void rowReusedForAnAdWithoutPicturesDropsThePendingPicture() {
		ClassifiedDetailModel pictured = new ClassifiedDetailModel();
		pictured.Images.add(server.imgUrl() + "red-circle.png");
		ClassifiedListAdapter adapter = new ClassifiedListAdapter(app, R.layout.categories_item,
				Arrays.asList(pictured, new ClassifiedDetailModel()));
		// The same row view is bound to the pictured ad and then reused for an ad with no pictures
		// before its picture arrives. Once the spinner is hidden the image must be empty, so the
		// earlier picture never lands in the reused row.
		View row = adapter.getView(0, null, new FrameLayout(app));
		adapter.getView(1, row, new FrameLayout(app));
		waitFor(() -> row.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertNull(((ImageView) row.findViewById(R.id.categories_image)).getDrawable());
	}

	/** Opens the list as CategoriesActivity5 does for leaf Land Cruiser (2 -> 21 -> 31 -> 41 -> 51). */
	private ClassifiedActivity open() {
		// gs.classifiedType and the ClassifiedType extra are both "2", so the screen sees the same
		// value whichever one it reads.
		gs.classifiedType = "2";
		Intent intent = new Intent(app, ClassifiedActivity.class).putExtra("CategoryType", "5")
				.putExtra("CategoryID1", "2").putExtra("CategoryID2", "21").putExtra("CategoryID3", "31")
				.putExtra("CategoryID4", "41").putExtra("CategoryID5", "51").putExtra("ClassifiedType", "2")
				.putExtra("Title", "Land Cruiser");
		ClassifiedActivity screen = start(ClassifiedActivity.class, intent);
		waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter() != null);
		return screen;
	}

	/**
	 * Puts a finger on the screen, which brings the window into touch mode as on a phone, then
	 * scrolls the list smoothly to its last row and lets the scroll come to rest.
	 */
	private static void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN followed by ACTION_CANCEL enters touch mode without producing a click or a
		// fling on the list.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
			MotionEvent finger = MotionEvent.obtain(t, t, action, 1, 1, 0);
			finger.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			list.getViewRootImpl().dispatchInputEvent(finger);
		}
		list.smoothScrollToPosition(list.getCount() - 1);
		// Idles in 50 ms steps until the last row is visible, for at most 100 steps, which is 5
		// seconds of looper time.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Same as AppTest.text, but it looks inside a single row view instead of an activity.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
