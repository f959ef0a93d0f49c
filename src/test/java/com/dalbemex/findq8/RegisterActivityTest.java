/*
 * Tests of registration: the country code comes from a searchable popup, and submitting a mobile
 * number and name leads to an SMS that submitAndReadSms returns as a matcher, with group 1 the
 * full number and group 2 the code. A wrong code must fail and store nothing, while the right one
 * stores Activation 1 and finishes the screen. Without a mobile number or a network the form never
 * reaches the OTP step.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTest {

	@Test
	public void pickedCountryCodeRegistersAndOnlyTheRightCodeActivates() {
		RegisterActivity register = start(RegisterActivity.class, null);
		TextView ccode = (TextView) register.findViewById(R.id.ccode);
		// 965 is preselected before any choice.
		assertEquals("965", ccode.getText().toString());
		ccode.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView list = (ListView) popup.findViewById(R.id.listView);
		// All eight countries are listed until the search text narrows them.
		assertEquals(8, list.getAdapter().getCount());
		((TextView) popup.findViewById(R.id.search)).setText("ba");
		// The list is looked up again after typing, so the check sees the filtered one.
		ListView filtered = (ListView) popup.findViewById(R.id.listView);
		assertEquals(1, filtered.getAdapter().getCount());
		View row = filtered.getAdapter().getView(0, null, filtered);
		assertEquals("Bahrain", ((TextView) row.findViewById(R.id.cname)).getText().toString());
		// Tapping the row sets the code and closes the popup.
		filtered.performItemClick(row, 0, 0);
		assertEquals("973", ccode.getText().toString());
		assertFalse(popup.isShowing());

		text(register, R.id.mobilenumber, "50009999");
		text(register, R.id.name, "Tester");
		Matcher sms = submitAndReadSms(register);
		// The full number is the picked code followed by the typed one: 973 + 50009999.
		assertEquals("97350009999", sms.group(1));
		assertEquals("97350009999", prefs().getString("mobilenumber", ""));

		String code = sms.group(2);
		// The wrong code is whichever of 0000 and 1111 differs from the real one, so the failing
		// attempt can never match by chance.
		text(register, R.id.otp, code.equals("0000") ? "1111" : "0000");
		click(register, R.string.activate);
		assertEquals(string(R.string.activationFailed), dialogMessage());
		// A failed activation stores nothing and keeps the screen open.
		assertEquals("", prefs().getString("Activation", ""));
		assertFalse(register.isFinishing());

		text(register, R.id.otp, code);
		click(register, R.string.activate);
		waitFor(() -> "1".equals(prefs().getString("Activation", "")));
		assertTrue(register.isFinishing());
	}

	@Test
	public void emptyMobileNumberIsRefused() {
		RegisterActivity register = start(RegisterActivity.class, null);
		text(register, R.id.name, "Tester");
		click(register, R.string.submit);
		assertEquals(string(R.string.ERRMobileNumber), dialogMessage());
		// The otp field appears only after a successful submit, so null shows the form never moved
		// on.
		assertNull(register.findViewById(R.id.otp));
		assertFalse(prefs().contains("userid"));
	}

	@Test
	public void offlineShowsInternetDialogAndSendsNothing() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RegisterActivity register = start(RegisterActivity.class, null);
		text(register, R.id.mobilenumber, "50009999");
		click(register, R.string.submit);
		assertEquals(string(R.string.pleaseCheckYourInternetConnection), dialogMessage());
		// a request would have shown the loading dialog first
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(register.findViewById(R.id.otp));
	}

	/**
	 * Sets a field of the register screen by id.
	 */
	private static void text(RegisterActivity register, int id, String value) {
		((TextView) register.findViewById(id)).setText(value);
	}
}
