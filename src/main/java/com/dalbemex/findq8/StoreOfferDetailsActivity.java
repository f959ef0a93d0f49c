/*
 * Shows one offer from gs.storeoffer, picked by the Position extra, and reports a view of it to
 * the server. onCreate reads the stored user id and the device locale's language, fills the screen
 * through setData (image pager, title, expiry date and a multi-line description), then starts
 * SetStoreViewTask, which posts the offer ID, user id and device ID to SetOfferView. gs.storeoffer
 * must already hold the offer at Position, as StoreOffersActivity fills it before opening this
 * screen. The call and email icons go through onClick to open the dialer or a messaging app for
 * the store's phone number.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbemex.utility.ClassifiedDetailPagerAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class StoreOfferDetailsActivity extends Activity implements
		View.OnClickListener {
	UtilityClass uc;
	Locale current;
	/**
	 * Set from the device locale, not from the Language preference that the list screens read.
	 */
	String lang = "en";
	String UUID;
	GlobalState gs;
	Context context;
	int position;
	ImageView call, email;
	TextView title, desc, exdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_detail_screen);

		// get the user id
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String userid = sharedPrefs.getString("userid", "");

		current = getResources().getConfiguration().locale;
		lang = current.getLanguage();

		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;

		// Index into gs.storeoffer; every lookup in this class uses it.
		position = getIntent().getExtras().getInt("Position");

		TelephonyManager teleman = (TelephonyManager) this
				.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		UUID = teleman.getDeviceId();

		// The screen is filled from data already in memory before the view report is sent, so
		// display does not wait on the network.
		setData();
		SetStoreViewTask task = new SetStoreViewTask(
				gs.storeoffer.get(position).ID, userid, UUID);
		task.execute();

	}

	private void setData() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.ads);
		// A limit of 1 keeps one image page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		ClassifiedDetailPagerAdapter adapter = new ClassifiedDetailPagerAdapter(context,
				gs.storeoffer.get(position).Images,
				R.layout.offer_detail_item_tab);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator follows the pager, with one dot per image URL in Images.
		indicator.setViewPager(viewPager);

		call = (ImageView) findViewById(R.id.call);
		call.setOnClickListener(this);
		email = (ImageView) findViewById(R.id.email);
		email.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(gs.storeoffer.get(position).OfferTitle);

		exdate = (TextView) findViewById(R.id.exdate);
		exdate.setText("Expiry Date: "
				+ gs.storeoffer.get(position).ExpiryDate);

		desc = (TextView) findViewById(R.id.desc);
		String temp = "";
		// Store can be null when the offer's JSON had no Store object. Reading StoreName then
		// throws before temp is reassigned, so only the store line is dropped and the rest still
		// builds.
		try {
			// Any language other than "en" uses the AStoreName field.
			if (lang.equals("en"))
				temp += getResources().getString(R.string.storeL)
						+ gs.storeoffer.get(position).Store.StoreName + "\n";
			else
				temp += getResources().getString(R.string.storeL)
						+ gs.storeoffer.get(position).Store.AStoreName + "\n";

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// These lines are outside the try, so a failure here is not caught.
		temp += getResources().getString(R.string.storeCategory)
				+ gs.storeoffer.get(position).StoreCategory + "\n";
		temp += getResources().getString(R.string.storeSubCategory)
				+ gs.storeoffer.get(position).StoreSubCategory + "\n";
		temp += getResources().getString(R.string.views)
				+ gs.storeoffer.get(position).Views + "\n";
		temp += getResources().getString(R.string.descriptionL)
				+ gs.storeoffer.get(position).OfferDesc + "\n\n";
		

		desc.setText(temp);

	}

	private class SetStoreViewTask extends AsyncTask<String, Void, String> {
		String UUID, StoreOfferID, UserID;

		public SetStoreViewTask(String StoreOfferID, String UserID, String UUID) {
			this.UUID = UUID;
			this.StoreOfferID = StoreOfferID;
			this.UserID = UserID;
		}

		/**
		 * No progress dialog is shown, so the view report runs with nothing visible to the user.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String recent = "";
			// The offer ID and user id come before the app block in this body.
			String body = String
					.format("{'StoreOfferID':'%s','UserID':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							StoreOfferID, UserID, gs.username, gs.password,
							gs.appos, gs.appversion, UUID);
			recent = uc.postService(gs.URL + "SetOfferView", body);
			return recent;
		}

		/**
		 * The server reply is ignored, so a failed view report leaves no trace on screen.
		 */
		@Override
		protected void onPostExecute(String result) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The email icon opens an sms: URI for the store's phone number through ACTION_VIEW.
		case R.id.email:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
						"sms", gs.storeoffer.get(position).Store.PhoneNumber,
						null)));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.call:
			// ACTION_CALL needs the CALL_PHONE permission; without it, a SecurityException lands
			// in this catch and is only printed.
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// A plus sign is put in front of the stored number, so 12345678 becomes
				// tel:+12345678.
				callIntent.setData(Uri.parse("tel:+"
						+ gs.storeoffer.get(position).Store.PhoneNumber));
				startActivity(callIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}

}
