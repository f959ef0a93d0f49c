/*
 * Base class for the Robolectric tests. Before each test it resets GlobalState, starts
 * ClassifiedsServer and points the app's URLs at it, and after each test it stops the server. The
 * helpers drive screens the way a user would, by clicking views found through their text. waitFor
 * keeps idling the main looper until replies from background work have reached the screen. signIn
 * chains start, submitAndReadSms, click and waitFor, so tests that need a signed-in user call it
 * first.
 */
package com.dalbemex.findq8;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ClassifiedsServer;

/** Starts the stand-in server for each test and points a fresh GlobalState at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ClassifiedsServer server;
	protected GlobalState gs;
	protected Context app;

	@Before
	public void startServer() throws Exception {
		// Nulls GlobalState's static field gs by reflection before GetGlobalState is called, so no
		// test sees a value an earlier test left there.
		Field single = GlobalState.class.getDeclaredField("gs");
		single.setAccessible(true);
		single.set(null, null);
		gs = GlobalState.GetGlobalState();
		server = ClassifiedsServer.start();
		// Every request the app builds from gs.URL or gs.ImgURL now goes to the server this test
		// started.
		gs.URL = server.url();
		gs.ImgURL = server.imgUrl();
		app = RuntimeEnvironment.getApplication();
		// Fixes the device id the telephony shadow reports, so every test sees the same value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000111222333");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, for at most 15 seconds. */
	protected static void waitFor(BooleanSupplier done) {
		// The deadline is checked only after done has failed, so a condition met on the last pass
		// still succeeds. The 20 ms sleep lets background threads make progress between passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for an alert dialog and returns its message. */
	protected static String dialogMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// This is the latest alert dialog, which may be one from before the call. messageAfter
		// compares against the previous dialog when a new one is needed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked at once.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Registers the mobile number (without its country code) on RegisterActivity, reads the
	 * one-time code from the stand-in's console and activates it, as a person would.
	 */
	protected RegisterActivity signIn(String mobile) {
		RegisterActivity register = start(RegisterActivity.class, null);
		((TextView) register.findViewById(R.id.mobilenumber)).setText(mobile);
		((TextView) register.findViewById(R.id.name)).setText("Tester");
		((TextView) register.findViewById(R.id.email)).setText("tester@mail.example");
		String code = submitAndReadSms(register).group(2);
		((TextView) register.findViewById(R.id.otp)).setText(code);
		click(register, R.string.activate);
		// Waits for the Activation preference to read "1", which marks the activation as finished.
		waitFor(() -> "1".equals(prefs().getString("Activation", "")));
		return register;
	}

	/**
	 * Submits the filled RegisterActivity and returns the SMS that the stand-in prints on its
	 * console: group 1 is the full mobile number, group 2 the one-time code.
	 */
	protected static Matcher submitAndReadSms(RegisterActivity register) {
		// System.out is swapped for an autoflushing buffer so the server's console lines can be
		// matched. The finally block restores it even when the wait times out.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// The matcher starts on empty input and is reset to the whole growing buffer on each pass,
		// because find on the old input would never see new output.
		Matcher sms = Pattern.compile("SMS to (\\d+): your code is (\\d{4})").matcher("");
		try {
			click(register, R.string.submit);
			// Also waits until the otp field exists, so the caller can type the code into it.
			waitFor(() -> register.findViewById(R.id.otp) != null && sms.reset(printed.toString()).find());
		} finally {
			System.setOut(console);
		}
		return sms;
	}

	/** Clicks the view of the activity that shows the given text, as a person would. */
	protected static void click(Activity activity, int text) {
		View view = withText(activity.getWindow().getDecorView(), activity.getString(text));
		// The search runs depth first from the decor view and takes the first match. performClick
		// returns false when no click listener ran, which also fails the assertion.
		assertTrue("no view shows " + activity.getString(text), view != null && view.performClick());
	}

	private static View withText(View view, String text) {
		// contentEquals compares characters whatever the CharSequence type, such as a Spanned,
		// where equals would fail.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the popup of the given button and picks the row showing name. */
	protected static void pick(Activity activity, int button, String name) {
		assertTrue(activity.findViewById(button).isEnabled() && activity.findViewById(button).performClick());
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < rows.getCount(); i++)
			if (name.equals(rows.getItemAtPosition(i))) {
				rows.performItemClick(null, i, i);
				return;
			}
		fail("no " + name + " in the popup");
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Posts the body to the stand-in as the app does and returns its reply. */
	protected JSONObject call(String method, String body) throws Exception {
		// The reply goes through the app's own postService, and anything that is not a JSON object
		// makes the constructor throw.
		return new JSONObject(new UtilityClass().postService(gs.URL + method, body));
	}

	/** The signed-in user's fields, as the app sends them from its stored login. */
	protected String login() {
		// Values are single-quoted so they fit inside the bodies the tests build, and a missing
		// preference becomes an empty string.
		return String.format("'userid':'%s','mobilenumber':'%s','deviceid':'%s'", prefs().getString("userid", ""),
				prefs().getString("mobilenumber", ""), prefs().getString("deviceudidid", ""));
	}

	/** The activity that the given one started last. */
	protected static Intent next(Activity activity) {
		// getNextStartedActivity takes the intent out of the shadow's queue, so each call returns
		// the next one, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
