/*
 * Shows one classified ad taken by index from the shared GlobalState list, and lets the user
 * message or call the poster, toggle the ad as a favourite, or report it as spam. onCreate reads
 * the index, binds the ad's fields and image pager in setData, then starts a background request
 * that records the view. Each nested AsyncTask formats a JSON body from the ad's IDs plus the app
 * credentials held in GlobalState and posts it through UtilityClass. The favourite and spam tasks
 * turn the reply's StatusInfo into a dialog, and the favourite task also flips isFav on the shared
 * list entry.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.entities.SetClassifiedFavouriteModel;
import com.dalbemex.utility.ClassifiedDetailPagerAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

public class ClassifiedDetailsActivity extends Activity implements
		View.OnClickListener {
	TextView desc, date, mob, views, price;
	String Language;
	ImageView favourite, email, call, spam;
	UtilityClass uc;
	GlobalState gs;
	Context context;
	/**
	 * Index into gs.classifiedDetail sent by the list screen as the "Position" extra;
	 * SetFavouriteTask uses it again to update the same entry.
	 */
	int position;
	/**
	 * Device ID from TelephonyManager; it fills the deviceudid field of every request body built
	 * here.
	 */
	String UUID;
	/**
	 * The ad on screen. It is the same object as gs.classifiedDetail.get(position), so changes to
	 * one show in the other.
	 */
	ClassifiedDetailModel c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_detail);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Language = prefs.getString("Language", "en");
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;

		// Precondition: the launching intent must carry extras with "Position" inside the bounds
		// of gs.classifiedDetail. getExtras() returns null when there are none, and get throws
		// when the index is out of range.
		position = getIntent().getExtras().getInt("Position");
		c = gs.classifiedDetail.get(position);
		setData();
		TelephonyManager teleman = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		UUID = teleman.getDeviceId();

		// The view is posted once per creation of this activity. Its reply is not read, because
		// onPostExecute is empty.
		SetClassifiedViewTask s = new SetClassifiedViewTask(c.CategoryType,
				c.ClassifiedID, UUID);
		s.execute();
	}

	private void setData() {
		TelephonyManager teleman = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		UUID = teleman.getDeviceId();

		ViewPager viewPager = (ViewPager) findViewById(R.id.ads);
		// The pager gets one page per entry in c.Images, each inflated from
		// classified_detail_item_tab. An offscreen limit of 1 keeps one neighbouring page on each
		// side loaded.
		viewPager.setOffscreenPageLimit(1);
		ClassifiedDetailPagerAdapter adapter = new ClassifiedDetailPagerAdapter(
				context, c.Images, R.layout.classified_detail_item_tab);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The circle indicator follows the pager's current page, starting at page 0.
		mIndicator.setViewPager(viewPager);

		spam = (ImageView) findViewById(R.id.spam);
		spam.setOnClickListener(this);
		call = (ImageView) findViewById(R.id.call);
		call.setOnClickListener(this);
		email = (ImageView) findViewById(R.id.email);
		email.setOnClickListener(this);
		favourite = (ImageView) findViewById(R.id.favourite);
		favourite.setOnClickListener(this);
		// Only the exact string "False" shows the plain icon. "True", "false" or any other value
		// shows the active icon.
		if (c.isFav.equals("False"))
			favourite.setImageResource(R.drawable.fav);
		else
			favourite.setImageResource(R.drawable.fav_active);

		desc = (TextView) findViewById(R.id.desc);
		date = (TextView) findViewById(R.id.date);
		mob = (TextView) findViewById(R.id.mob);
		views = (TextView) findViewById(R.id.views);
		price = (TextView) findViewById(R.id.price);

		date.setText(c.PostedDate);
		mob.setText(c.MobileNo);
		// Each label is joined to its value with a single space, giving text like "<views label>
		// 12".
		views.setText(getResources().getString(R.string.views) + " "
				+ c.Views);
		price.setText(getResources().getString(R.string.priceL) + " "
				+ c.Price);
		desc.setText(getResources().getString(R.string.descriptionL)
				+ " " + c.Description);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		// The email icon opens an sms: view intent addressed to MobileNo, so a messaging app
		// handles it.
		case R.id.email:
			i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
					c.MobileNo, null));

			startActivity(i);
			break;
		case R.id.call:
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// A "+" is prepended, so a MobileNo of "96512345678" dials "tel:+96512345678".
				// ACTION_CALL needs the call permission, and the catch keeps a refused or
				// unhandled intent from crashing the screen.
				callIntent.setData(Uri.parse("tel:+" + c.MobileNo));
				startActivity(callIntent);
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			break;
		case R.id.favourite:
			// User identity comes from default preferences, with "" for any missing key. The same
			// request is sent for both adding and removing; onPostExecute decides which it was
			// from c.isFav.
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SetClassifiedFavouriteModel t = new SetClassifiedFavouriteModel();
			t.userid = sp.getString("userid", "");
			t.mobilenumber = sp.getString("mobilenumber", "");
			t.deviceid = sp.getString("deviceudidid", "");
			t.classifiedID = c.ClassifiedID;
			t.categorytype = c.CategoryType;
			SetFavouriteTask s = new SetFavouriteTask(t);
			s.execute();
			break;
		case R.id.spam:
			// Confirmation dialog: only the positive button builds the request and starts
			// ReportSpamTask, while cancel just closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setTitle(getResources().getString(R.string.reportSpam));
			alertDialog.setMessage(getResources()
					.getString(R.string.reportSpamMsg));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SetClassifiedFavouriteModel t = new SetClassifiedFavouriteModel();
							t.userid = sp.getString("userid", "");
							t.mobilenumber = sp.getString("mobilenumber", "");
							t.deviceid = sp.getString("deviceudidid", "");
							t.classifiedID = c.ClassifiedID;
							t.categorytype = c.CategoryType;
							ReportSpamTask s = new ReportSpamTask(t);
							s.execute();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
			break;
		}
	}

	/**
	 * Records a view of this ad on the server. It takes its IDs and device ID through the
	 * constructor and reads credentials from the outer gs when it runs.
	 */
	private class SetClassifiedViewTask extends AsyncTask<String, Void, String> {
		String CategoryType, ClassifiedID, UUID;

		public SetClassifiedViewTask(String CategoryType, String ClassifiedID,
				String UUID) {
			this.UUID = UUID;
			this.CategoryType = CategoryType;
			this.ClassifiedID = ClassifiedID;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... parameter) {
			String recent = null;
			// Same body layout as the other tasks: the ad's type and ID, followed by an "app"
			// block with the GlobalState username, password, OS, version and this device's ID.
			String water = String
					.format("{'CategoryType':'%s','ClassifiedID':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							CategoryType, ClassifiedID, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			recent = uc.postService(gs.URL + "SetClassifiedView", water);
			return recent;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Sends SetFavouriteAd and updates the icon and isFav from the reply. A progress dialog stays
	 * up from onPreExecute until onPostExecute.
	 */
	private class SetFavouriteTask extends AsyncTask<String, Void, String> {
		SetClassifiedFavouriteModel gcm;
		Dialog dialog = null;

		public SetFavouriteTask(SetClassifiedFavouriteModel gcm) {
			this.gcm = gcm;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... parameter) {
			String recent = null;
			String water = String
					.format("{'userid': '%s','mobilenumber': '%s','deviceid': '%s','classifiedID': '%s','categorytype': '%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							gcm.userid, gcm.mobilenumber, gcm.deviceid,
							gcm.classifiedID, gcm.categorytype, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			recent = uc.postService(gs.URL + "SetFavouriteAd", water);
			return recent;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// UtilityClass reports a failure as a string starting with "ERROR". Any other reply is
			// parsed as JSON, and only a StatusInfo.Status of "1" counts as success.
			Log.i("Response", result);
			uc.hideDialog(dialog);
			if (result.startsWith("ERROR")) {
				uc.ShowErrorDialog(getResources().getString(
						R.string.someProblemOccured), context);
			} else {
				try {
					JSONObject o = new JSONObject(result)
							.getJSONObject("StatusInfo");
					if (o.getString("Status").equals("1")) {
						// The direction is chosen from the state before the call. For example,
						// "False" becomes "True" with the active icon and an added message, and
						// any other value becomes "False" with the plain icon and a removed
						// message.
						if (c.isFav.equals("False")) {
							favourite.setImageResource(R.drawable.fav_active);
							// The shared list entry is written so the list screen's model matches
							// once the user goes back.
							gs.classifiedDetail.get(position).isFav = "True";
							c.isFav = "True";
							uc.ShowErrorDialog(
									getResources().getString(
											R.string.classifiedFavouriteSuccessful),
									context);
						} else {
							favourite.setImageResource(R.drawable.fav);
							gs.classifiedDetail.get(position).isFav = "False";
							c.isFav = "False";
							uc.ShowErrorDialog(
									getResources().getString(
											R.string.classifiedFavouriteRemovedSuccessful),
									context);
						}
					} else {
						uc.ShowErrorDialog(getResources().getString(
								R.string.someProblemOccured), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(getResources().getString(
							R.string.someProblemOccured), context);
				}
			}
		}
	}

	/**
	 * Posts MarkSpam with the same body layout as SetFavouriteTask. On success it only shows a
	 * message and changes no local state.
	 */
	private class ReportSpamTask extends AsyncTask<String, Void, String> {
		SetClassifiedFavouriteModel gcm;
		Dialog dialog = null;

		public ReportSpamTask(SetClassifiedFavouriteModel gcm) {
			this.gcm = gcm;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... parameter) {
			String recent = null;
			String water = String
					.format("{'userid': '%s','mobilenumber': '%s','deviceid': '%s','classifiedID': '%s','categorytype': '%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							gcm.userid, gcm.mobilenumber, gcm.deviceid,
							gcm.classifiedID, gcm.categorytype, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			recent = uc.postService(gs.URL + "MarkSpam", water);
			return recent;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			Log.i("Response", result);
			uc.hideDialog(dialog);
			if (result.startsWith("ERROR")) {
				uc.ShowErrorDialog(getResources().getString(
						R.string.someProblemOccured), context);
			} else {
				try {
					JSONObject o = new JSONObject(result)
							.getJSONObject("StatusInfo");
					if (o.getString("Status").equals("1")) {
						uc.ShowErrorDialog(
								getResources().getString(
										R.string.reportSpamSuccessful), context);
					} else {
						uc.ShowErrorDialog(getResources().getString(
								R.string.someProblemOccured), context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(getResources().getString(
							R.string.someProblemOccured), context);
				}
			}
		}
	}

}
