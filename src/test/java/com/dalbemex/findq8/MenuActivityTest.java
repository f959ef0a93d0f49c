/*
 * Robolectric tests of the main menu, each starting MenuActivity through the shared start helper
 * and checking the dialogs, preferences, ad pager and intents it produces. Some tests point gs.URL
 * at an address where every request fails, which shows either that the screen reports the failure
 * or that it made no request at all. The language test relies on the menu finishing itself and
 * starting a replacement, which restart follows by starting the intent the finished menu left.
 * Gated buttons are checked before and after signIn, so that call must stay between the two loops.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuActivityTest extends AppTest {

	@Test
	public void serverUnreachableShowsProblemDialog() {
		// With the API base unreachable, the menu's ad request fails and the generic problem text
		// is the only dialog message left.
		gs.URL = "http://127.0.0.1:1/Api/";
		start(MenuActivity.class, null);
		assertEquals(string(R.string.someProblemOccured), dialogMessage());
	}

	@Test
	public void startLoadsAdsIntoPagerWithIndicatorAndCachesThem() {
		MenuActivity menu = start(MenuActivity.class, null);
		ViewPager pager = (ViewPager) menu.findViewById(R.id.ads);
		// Ads arrive asynchronously, so the adapter exists only once waitFor's condition turns
		// true.
		waitFor(() -> pager.getAdapter() != null);
		// the two active ads of the seed (the third has Status 0)
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("WELCOME", gs.allAds.get(0).Code);
		// the indicator drives the pager only when it is bound to it
		((CirclePageIndicator) menu.findViewById(R.id.indicator)).setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());

		// a second menu shows the cached ads at once, without a request (no loading dialog)
		gs.URL = "http://127.0.0.1:1/Api/";
		// Counting the dialogs already shown lets the final assertion prove that the second start
		// opened no loading dialog; any request would also fail at the unreachable URL.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// This second menu can only show ads from gs.allAds as filled by the first start.
		MenuActivity again = start(MenuActivity.class, null);
		assertEquals(2, ((ViewPager) again.findViewById(R.id.ads)).getAdapter().getCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void languageLabelSwitchesLanguageAndListsShowArabicNames() {
		MenuActivity menu = start(MenuActivity.class, null);
		// From the default language, the tap stores ar and finishes the menu so it can be rebuilt
		// in that language.
		click(menu, R.string.language);
		assertEquals("ar", prefs().getString("Language", ""));
		assertTrue(menu.isFinishing());
		MenuActivity arabic = (MenuActivity) restart(menu);

		click(arabic, R.string.categories);
		// Starting the categories screen from the Arabic menu's own intent makes it load in
		// Arabic, so its first row must show the Arabic name.
		CategoriesActivity1 categories = start(CategoriesActivity1.class, next(arabic));
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.categories_merchant);
		assertEquals("عقارات", row.getText().toString());

		// A second tap must flip back to en, which shows the label toggles rather than always
		// choosing one language.
		click(arabic, R.string.language);
		assertEquals("en", prefs().getString("Language", ""));
		assertTrue(arabic.isFinishing());
		restart(arabic);
		assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackHomeReturn() {
		MenuActivity menu = start(MenuActivity.class, null);
		click(menu, R.string.categories);
		// The categories intent is kept so that screen can be started below and its own Home and
		// Back buttons tested.
		Intent categories = next(menu);
		assertEquals(CategoriesActivity1.class.getName(), categories.getComponent().getClassName());
		click(menu, R.string.search);
		assertEquals(SearchActivity.class.getName(), next(menu).getComponent().getClassName());
		click(menu, R.string.stores);
		assertEquals(StoreActivity.class.getName(), next(menu).getComponent().getClassName());

		CategoriesActivity1 screen = start(CategoriesActivity1.class, categories);
		click(screen, R.string.home);
		Intent home = next(screen);
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		// Home must carry FLAG_ACTIVITY_CLEAR_TOP so that the menu already on the stack is reused
		// and the screens above it are closed.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		click(screen, R.string.back);
		// Back finishes the screen instead of starting another.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void gatedButtonsOpenRegisterUntilActivated() {
		// gated and screens are parallel arrays: once signed in, the label at index i must open
		// the class at the same index.
		int[] gated = { R.string.favourites, R.string.postAd, R.string.myAds, R.string.profile };
		Class<?>[] screens = { FavouritesActivity.class, PostAdActivity.class, MyAdsActivity.class,
				ProfileActivity.class };
		MenuActivity menu = start(MenuActivity.class, null);
		for (int label : gated) {
			click(menu, label);
			assertEquals(RegisterActivity.class.getName(), next(menu).getComponent().getClassName());
		}
		// Until signIn runs, each of the four gated labels opens RegisterActivity instead of its
		// own screen.
		signIn("50001001");
		for (int i = 0; i < gated.length; i++) {
			click(menu, gated[i]);
			assertEquals(screens[i].getName(), next(menu).getComponent().getClassName());
		}
	}

	/** Starts the activity the finished one started in its place (the rebuilt menu). */
	private static Activity restart(Activity finished) {
		Intent intent = next(finished);
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		return start(MenuActivity.class, intent);
	}
}
