/*
 * Starts the menu against gs.URL, waits until gs.allAds is filled, then prints the pager's count
 * and one line per cached ad with its AdID, Code, ImageURL and RedirectLink.
 */
package com.dalbemex.findq8;

import android.support.v4.view.ViewPager;

import com.dalbemex.entities.AdsModel;

import org.junit.Test;

/**
 * The start: runs the app on the stand-in server and prints what the menu shows. Run by name
 * (mvn -q test -Dtest=Start); it asserts nothing and is left out of the default test run.
 */
public class Start extends AppTest {

	@Test
	public void run() {
		MenuActivity menu = start(MenuActivity.class, null);
		// Ads arrive asynchronously; the pager's adapter is read only after gs.allAds has entries.
		waitFor(() -> !gs.allAds.isEmpty());
		ViewPager pager = (ViewPager) menu.findViewById(R.id.ads);
		System.out.println("findq8 menu, on the stand-in at " + gs.URL);
		System.out.println("ads in the pager: " + pager.getAdapter().getCount());
		for (AdsModel ad : gs.allAds)
			System.out.println("ad " + ad.AdID + " (" + ad.Code + "): " + ad.ImageURL + " -> " + ad.RedirectLink);
	}
}
