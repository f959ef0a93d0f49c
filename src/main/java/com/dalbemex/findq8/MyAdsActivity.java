/*
 * Lists the classified ads the signed-in user has posted and lets them delete all of them. After a
 * connectivity check, initiate starts GetMyAdsTask, whose reply setData parses into the shared
 * gs.classifiedDetail list before setList binds it to the ListView. Tapping a row opens
 * MyAdsDetailsActivity with the row's position and sets the call flag, so onResume rebuilds the
 * list on return. The delete-all button asks for confirmation, then DeleteAllAdsTask posts the
 * request and closes the screen on any reply that does not start with "ERROR".
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.utility.ClassifiedListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdsActivity extends Activity implements View.OnClickListener {

	Context context;
	String UUID;
	UtilityClass uc;
	GlobalState gs;
	ListView list;
	String Language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myads_screen);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Written by MenuActivity.setLanguage; defaults to "en" when never set.
		Language = sharedPreferences.getString("Language", "en");
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		gs.myads.clear();
		initiate();
	}

	public void initiate() {

		// Without a connection only the error dialog appears: the device id, list view and delete
		// button are not set up and nothing is requested.
		if (!checkInternetConnection())
			uc.ShowErrorDialog(getResources().getString(
					R.string.pleaseCheckYourInternetConnection), context);
		else {
			TelephonyManager teleman = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This device id goes into the request as deviceudid, while the deviceid field comes
			// from the stored deviceudidid preference.
			UUID = teleman.getDeviceId();
			list = (ListView) findViewById(R.id.list);
			Button deleteall = (Button) findViewById(R.id.deleteall);
			deleteall.setOnClickListener(this);
			
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String mobileNumber = sharedPreferences.getString("mobilenumber",
					"");
			String userid = sharedPreferences.getString("userid", "");
			String deviceudidid = sharedPreferences.getString("deviceudidid",
					"");
			
				GetMyAdsTask l = new GetMyAdsTask(userid, mobileNumber,
						deviceudidid);

				l.execute();
			

		}
	}

	/**
	 * The position passed is the row index, which is also the index into gs.classifiedDetail
	 * because setList builds the adapter from that list.
	 */
	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, MyAdsDetailsActivity.class);
			intent.putExtra("Position", position);
			startActivity(intent);
			// Tells onResume to rebuild the list once the details screen returns.
			call = true;
		}
	};
	 boolean call=false;
	 @Override
		protected void onResume() {
			super.onResume();
			if(call)
			{
				setList();
				call=false;
			}
		}

	/**
	 * Parses the GetMyAds reply; any status other than "1", or any parse failure, shows the
	 * generic error rather than the server's description.
	 */
	private void setData(String str) {
		try {
			// Cleared first so repeated loads do not append duplicates.
			gs.classifiedDetail.clear();
			JSONObject result = new JSONObject(str);
			JSONObject StatusInfo = result.getJSONObject("StatusInfo");
			if (StatusInfo.getString("Status").equals("1")) {
				JSONArray Classifieds = result
						.getJSONObject("ClassifiedsResponse").getJSONArray(
								"Classifieds");
				for (int i = 0; i < Classifieds.length(); i++) {
					ClassifiedDetailModel cat = new ClassifiedDetailModel();
					JSONObject temp = Classifieds.getJSONObject(i);
					cat.Price = temp.getString("Price");
					cat.Title = temp.getString("Title");
					cat.Description = temp.getString("Description");
					cat.PostedDate = temp.getString("PostedDate");
					cat.isFav = temp.getString("isFav");
					cat.Views = temp.getString("Views");
					cat.ClassifiedID = temp.getString("ClassifiedID");
					cat.CategoryType = temp.getString("CategoryType");
					// City may be absent or null, in which case the city fields keep their
					// defaults. PostedUser and ClassifiedImages are required: a missing one throws
					// to the catch below, leaving the ads parsed so far in the list without
					// refreshing the view.
					if(!temp.isNull("City"))
					{
					JSONObject temp1 = temp.getJSONObject("City");
					cat.CityID = temp1.getString("CityID");
					cat.CityName = temp1.getString("CityName");
					cat.CityNameAr = temp1.getString("CityNameAr");
					}
					JSONObject PostedUser = temp.getJSONObject("PostedUser");
					cat.Name = PostedUser.getString("Name");
					cat.Email = PostedUser.getString("Email");
					cat.MobileNo = PostedUser.getString("MobileNo");
					JSONArray images = temp.getJSONArray("ClassifiedImages");
					// Each image entry is an object whose Image string is appended in reply order.
					for (int j = 0; j < images.length(); j++) {
						String tempimage = images.getJSONObject(j).getString(
								"Image");
						cat.Images.add(tempimage);
					}
					gs.classifiedDetail.add(cat);
				}
				setList();

			} else
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(
					getResources().getString(R.string.someProblemOccured),
					context);
		}
	}

	/**
	 * Builds a fresh adapter over gs.classifiedDetail each time, so the rows reflect whatever that
	 * shared list holds now.
	 */
	void setList() {
		list.getLastVisiblePosition();

		ClassifiedListAdapter cfla = new ClassifiedListAdapter(
				getApplicationContext(), R.layout.categories_item,
				gs.classifiedDetail);
		list.setAdapter(cfla);
		list.setOnItemClickListener(clicked);
	}

	/**
	 * Posts the user id, mobile number and stored device id with the app credentials from gs, and
	 * hands any reply not starting with "ERROR" to setData on the UI thread.
	 */
	private class GetMyAdsTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String userid, mobilenumber, deviceid;

		public GetMyAdsTask(String userid, String mobilenumber, String deviceid) {
			this.userid = userid;
			this.mobilenumber = mobilenumber;
			this.deviceid = deviceid;

		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			String body = String
					.format("{'userid':'%s','mobilenumber':'%s','deviceid':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							userid, mobilenumber, deviceid, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			String recent = uc.postService(gs.URL + "GetMyAds", body);

			return recent;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String r) {
			uc.hideDialog(dialog);
			// A reply starting with "ERROR" counts as a failed request.
			if (r.startsWith("ERROR")) {
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);

			} else {

				setData(r);

			}
		}
	}

	/**
	 * Same request envelope as GetMyAdsTask plus the target fields; the delete-all button fills
	 * them as empty classifiedID and categorytype with isdeleteall "1".
	 */
	private class DeleteAllAdsTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String userid, mobilenumber, deviceid, classifiedID, categorytype,
				isdeleteall;

		public DeleteAllAdsTask(String userid, String mobilenumber,
				String deviceid, String classifiedID, String categorytype,
				String isdeleteall) {
			this.userid = userid;
			this.mobilenumber = mobilenumber;
			this.deviceid = deviceid;
			this.classifiedID = classifiedID;
			this.categorytype = categorytype;
			this.isdeleteall = isdeleteall;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			String body = String
					.format("{'userid':'%s','mobilenumber':'%s','deviceid':'%s','classifiedID':'%s','categorytype':'%s','isdeleteall':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							userid, mobilenumber, deviceid, classifiedID,
							categorytype, isdeleteall, gs.username,
							gs.password, gs.appos, gs.appversion, UUID);

			String recent = uc.postService(gs.URL + "DeleteAds", body);

			return recent;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String r) {
			uc.hideDialog(dialog);
			// Logs the raw reply under the RESPONSE tag; any reply not starting with "ERROR"
			// closes the screen, whatever its status content.
			Log.i("RESPONSE", r);
			if (r.startsWith("ERROR")) {
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);

			} else
				finish();
		}
	}

	/**
	 * True only when an active network exists and reports itself both available and connected;
	 * with no active network it returns false.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public void Back(View v) {
		onBackPressed();
	}

	public void Home(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.deleteall:
			// Yes starts the delete with the stored user details; Cancel only dismisses the
			// dialog.
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle(getResources().getString(R.string.deleteAll));
			dialog.setMessage(getResources().getString(
					R.string.areYouSureDeleteAll));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							String mobileNumber = sharedPreferences.getString(
									"mobilenumber", "");
							String userid = sharedPreferences.getString(
									"userid", "");
							String deviceudidid = sharedPreferences.getString(
									"deviceudidid", "");
							// Empty classifiedID and categorytype with isdeleteall "1" mark the
							// request as delete-all.
							DeleteAllAdsTask d = new DeleteAllAdsTask(userid,
									mobileNumber, deviceudidid, "", "", "1");
							d.execute();

							dialog.cancel();
							// The screen stays open until the delete reply: DeleteAllAdsTask closes
							// it then, or shows the error dialog for an "ERROR" reply.

						}

					});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});

			dialog.show();

			break;

		}

	}
}
