/*
 * Tests of the profile screen: ProfileActivity loads the signed-in user's quota and support
 * numbers, and deactivation runs through a confirmation and a result dialog before the screen goes
 * back to the menu. profileStatus calls GetProfileInfo directly, so the test can tell a
 * deactivation on the server apart from one that only changed preferences.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileActivityTest extends AppTest {

	@Test
	public void showsQuotaAndSupportNumbers() {
		signIn("50001001");
		ProfileActivity profile = start(ProfileActivity.class, null);
		// The fields fill in after the response arrives; the total of 23 is the free limit of 3
		// plus the added limit of 20.
		waitFor(() -> text(profile, R.id.text4).contains("23"));
		assertEquals("Free ads limit: 3", text(profile, R.id.text1));
		assertEquals("Added ads limit: 20", text(profile, R.id.text2));
		assertEquals("Ads posted: 10", text(profile, R.id.text3));
		assertEquals("Total ads limit: 23", text(profile, R.id.text4));
		assertEquals("For support, call:\n96522220000\n96522220001", text(profile, R.id.support));
		assertEquals("Registered mobile number: 96550001001", text(profile, R.id.deactivetext));
	}

	@Test
	public void deactivateAfterConfirmingClearsLoginAndReturnsToMenu() throws Exception {
		signIn("50001003");
		String body = "{" + login() + "}";
		// Status 1 before deactivating is what gives the later inequality its meaning.
		assertEquals("1", profileStatus(body));

		ProfileActivity profile = start(ProfileActivity.class, null);
		waitFor(() -> !text(profile, R.id.text1).isEmpty());
		assertEquals("Free ads limit: 3", text(profile, R.id.text1));
		click(profile, R.string.deactivate);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.deactivateMSG), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result dialog appears only after the request returns, so the test waits for a newer
		// dialog to replace the confirmation.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.successfullyDeactivated), shadowOf(done).getMessage().toString());
		// A default of x separates an empty stored value from a missing key; deactivation leaves
		// the keys present but empty.
		assertEquals("", prefs().getString("Activation", "x"));
		assertEquals("", prefs().getString("userid", "x"));
		assertEquals("", prefs().getString("mobilenumber", "x"));
		// the stand-in no longer accepts that device
		assertNotEquals("1", profileStatus(body));

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the OK click, which is where the menu
		// intent is started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent menu = next(profile);
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void offlineShowsInternetDialogAndSendsNothing() {
		// With no active network, the screen's connectivity check fails before any request is
		// made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProfileActivity profile = start(ProfileActivity.class, null);
		assertEquals(string(R.string.pleaseCheckYourInternetConnection), dialogMessage());
		// a request would have shown the loading dialog first
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("", text(profile, R.id.text1));
	}

	private String profileStatus(String body) throws Exception {
		return call("GetProfileInfo", body).getJSONObject("StatusInfo").getString("Status");
	}
}
