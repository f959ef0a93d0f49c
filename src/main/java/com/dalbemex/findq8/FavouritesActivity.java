/*
 * Loads the user's favourite ads from the server and lists them; tapping one opens
 * ClassifiedDetailsActivity. initiate checks connectivity, reads the stored user identity and
 * starts GetFavouritesTask. setData parses the reply into ClassifiedDetailModel objects stored in
 * GlobalState's shared classifiedDetail list. The adapter and the detail screen both read that
 * same list, so the tapped row's position works directly as the detail screen's index.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.utility.ClassifiedListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouritesActivity extends Activity {
	UtilityClass uc;
	Context context;
	String Language = "";
	JSONObject response;
	String UUID;
	GlobalState gs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_screen);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Language = prefs.getString("Language", "en");
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		initiate();
	}

	public void initiate() {
		// With no connection, only an error dialog is shown and nothing is retried.
		if (!checkInternetConnection()) {
			uc.ShowErrorDialog(
					getResources()
							.getString(
									R.string.pleaseCheckYourInternetConnection),
					context);
		} else {
			TelephonyManager teleman = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// UUID has to be set before execute, because doInBackground reads it when building the
			// app block.
			UUID = teleman.getDeviceId();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			String userid = sp.getString("userid", "");
			String mobilenumber = sp.getString("mobilenumber", "");
			String deviceid = sp.getString("deviceudidid", "");
			GetFavouritesTask s = new GetFavouritesTask(userid, mobilenumber,
					deviceid);
			s.execute();
		}
	}

	private class GetFavouritesTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String userid, mobilenumber, deviceid;

		public GetFavouritesTask(String userid, String mobilenumber,
				String deviceid) {
			this.userid = userid;
			this.mobilenumber = mobilenumber;
			this.deviceid = deviceid;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... parameter) {
			String recent = null;
			String water = String
					.format("{'userid':'%s','mobilenumber':'%s','deviceid':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							userid, mobilenumber, deviceid, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			// The reply from GetFavAds, or an "ERROR..." string, is passed on to onPostExecute.
			recent = uc.postService(gs.URL + "GetFavAds", water);
			return recent;
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(dialog);
			if (result.startsWith("ERROR")) {
				uc.ShowErrorDialog(getResources().getString(
						R.string.someProblemOccured), context);
			} else {
				setData(result);
			}
		}
	}

	public void setData(String r) {
		try {
			// The shared list is cleared before parsing. On a non-"1" status it stays empty and no
			// adapter is set. If the third item throws, the first two stay in the list, but the
			// list view is still not given an adapter.
			gs.classifiedDetail.clear();
			JSONObject res = new JSONObject(r);
			JSONObject temp, PostedUser;
			JSONArray Classifieds, images;

			JSONObject o = res.getJSONObject("StatusInfo");
			if (o.getString("Status").equals("1")) {
				o = res.getJSONObject("ClassifiedsResponse");
				Classifieds = o.getJSONArray("Classifieds");
				for (int i = 0; i < Classifieds.length(); i++) {
					ClassifiedDetailModel cat = new ClassifiedDetailModel();
					temp = Classifieds.getJSONObject(i);
					cat.Price = temp.getString("Price");
					cat.Title = temp.getString("Title");
					cat.Description = temp.getString("Description");
					cat.PostedDate = temp.getString("PostedDate");
					cat.isFav = temp.getString("isFav");
					cat.Views = temp.getString("Views");
					cat.ClassifiedID = temp.getString("ClassifiedID");
					cat.CategoryType = temp.getString("CategoryType");

					// City is optional: isNull is true when the key is absent or JSON null, and
					// then the City fields keep their model defaults.
					if (!temp.isNull("City")) {
						JSONObject temp1 = temp.getJSONObject("City");
						cat.CityID = temp1.getString("CityID");
						cat.CityName = temp1.getString("CityName");
						cat.CityNameAr = temp1.getString("CityNameAr");
					}

					// PostedUser and ClassifiedImages are required, so missing either one throws
					// and aborts the whole parse through the catch below.
					PostedUser = temp.getJSONObject("PostedUser");
					cat.Name = PostedUser.getString("Name");
					cat.Email = PostedUser.getString("Email");
					cat.MobileNo = PostedUser.getString("MobileNo");

					images = temp.getJSONArray("ClassifiedImages");
					// Image strings are appended in reply order, and this is the order the detail
					// pager shows them.
					for (int j = 0; j < images.length(); j++) {
						String tempimage = images.getJSONObject(j).getString(
								"Image");
						cat.Images.add(tempimage);

					}
					gs.classifiedDetail.add(cat);
				}
				ListView list = (ListView) findViewById(R.id.list);
				// The adapter wraps gs.classifiedDetail itself, so row positions match list
				// indices.
				list.setAdapter(new ClassifiedListAdapter(
						getApplicationContext(), R.layout.categories_item,
						gs.classifiedDetail));
				list.setOnItemClickListener(clicked);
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

	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(context, ClassifiedDetailsActivity.class);
			// The row position becomes the "Position" extra that ClassifiedDetailsActivity uses to
			// index the shared list.
			i.putExtra("Position", position);
			startActivity(i);
		}
	};

	public boolean checkInternetConnection() {
		boolean Status = false;
		ConnectivityManager connMgr = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);

		// True only when an active network exists and reports itself both available and connected.
		if (connMgr.getActiveNetworkInfo() != null
				&& connMgr.getActiveNetworkInfo().isAvailable()
				&& connMgr.getActiveNetworkInfo().isConnected()) {
			Status = true;
		}
		return Status;
	}

	/**
	 * Takes a View, so it fits a layout onClick handler; it behaves like the system back key.
	 */
	public void Back(View v) {
		this.onBackPressed();
	}

	public void Home(View v) {
		// CLEAR_TOP finishes the activities above an existing MenuActivity instance instead of
		// stacking a new screen on top of them.
		Intent i = new Intent(this, MenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
