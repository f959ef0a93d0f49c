/*
 * Shows the categories of one store, picked by the StoreID and Position extras, as a list the user
 * can tap. onCreate reads the extras and the language setting, then initiate checks the network,
 * sets the title from gs.stores at Position, and starts StoreCategoriesTask to post a request to
 * GetStoreCategories off the main thread. Its onPostExecute clears gs.storescategories and passes
 * the reply to setData, which refills that list from the JSON and binds it to the ListView.
 * Tapping row n opens StoreSubCategoryActivity with entry n's ID and n as its Position.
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
import android.widget.TextView;

import com.dalbemex.entities.StoreCategoryModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.StoreCategoryListAdapter;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCategoryActivity extends Activity {
	UtilityClass uc;
	String UUID;
	GlobalState gs;
	JSONObject response;
	Context context;
	/**
	 * Index into gs.stores; it must be in range, or initiate throws when it sets the title.
	 */
	int Position;
	String StoreID;
	String Language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_screen);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Language = sharedPrefs.getString("Language", "en");

		Bundle bundle = getIntent().getExtras();
		// String.valueOf turns a missing StoreID extra into the text "null" instead of a null
		// reference, and that text is what gets sent.
		StoreID = String.valueOf(bundle.getString("StoreID"));
		// getInt gives 0 when the extra is absent, which selects the first store.
		Position = bundle.getInt("Position");

		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		initiate();

	}

	public void initiate() {
		// When offline, only the error dialog appears: the title stays unset and no request is
		// made.
		if (!checkInternetConnection()) {
			uc.ShowErrorDialog(
					getResources().getString(
							R.string.pleaseCheckYourInternetConnection),
					context);
		} else {

			TextView title = (TextView) findViewById(R.id.title);
			title.setText(gs.stores.get(Position).StoreName);

			TelephonyManager teleman = (TelephonyManager) this
					.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// This device ID is sent as deviceudid in the request body.
			UUID = teleman.getDeviceId();
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String mobileNumber = sharedPrefs.getString("mobilenumber", "");
			String customerid = sharedPrefs.getString("userid", "");

			// The preference values are read here on the main thread and handed to the task, so
			// doInBackground does not need the Activity's preferences.
			StoreCategoriesTask task = new StoreCategoriesTask(UUID,
					mobileNumber, customerid, StoreID);
			task.execute();
		}
	}

	private class StoreCategoriesTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String UUID, mobileNumber, customerid, storeid;

		public StoreCategoriesTask(String UUID, String mobileNumber,
				String customerid, String storeid) {
			this.UUID = UUID;
			this.mobileNumber = mobileNumber;
			this.customerid = customerid;
			this.storeid = storeid;
		}

		@Override
		protected void onPreExecute() {
			// The dialog opened here is hidden again in onPostExecute on both the error and
			// success paths.
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String recent = "";
			// The values are placed as they are inside single-quoted fields of a JSON-like string.
			String body = String
					.format("{'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'},'storeid':'%s','mobileNumber': '%s','customerid': '%s'}",
							gs.username, gs.password, gs.appos, gs.appversion,
							UUID, storeid, mobileNumber, customerid);
			recent = uc.postService(gs.URL + "GetStoreCategories", body);
			return recent;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply starting with "ERROR" is a failure, and the list is left as it was, so any
			// categories loaded earlier remain.
			if (result.startsWith("ERROR")) {
				// call Error function
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
				uc.hideDialog(dialog);
			} else {
				uc.hideDialog(dialog);
				// Clearing first keeps a repeat load from adding duplicates to the list that both
				// the adapter and the click handler read.
				gs.storescategories.clear();
				setData(result);
			}
		}

	}

	/**
	 * The categories are added only when StatusInfo.Status is "1", and an empty StoreCategories
	 * array binds an empty list. A missing key or bad JSON jumps to the catch, which shows the
	 * generic error. In that case, entries added before the throw stay in gs.storescategories and
	 * no adapter is set.
	 */
	public void setData(String result) {
		try {
			JSONObject response = new JSONObject(result);
			JSONObject StatusInfo = response.getJSONObject("StatusInfo");
			if (StatusInfo.getString("Status").equals("1")) {
				JSONObject StoreCategoriesResponse = response
						.getJSONObject("StoreCategoriesResponse");
				JSONArray StoreCategories = StoreCategoriesResponse
						.getJSONArray("StoreCategories");
				for (int i = 0; i < StoreCategories.length(); i++) {
					StoreCategoryModel scm = new StoreCategoryModel();
					JSONObject temp = StoreCategories.getJSONObject(i);
					scm.ID = temp.getString("ID");
					scm.StoreID = temp.getString("StoreID");
					scm.StoreCategoryName = temp.getString("StoreCategoryName");
					scm.AStoreCategoryName = temp
							.getString("AStoreCategoryName");
					scm.Status = temp.getString("Status");
					gs.storescategories.add(scm);
				}
				ListView list = (ListView) findViewById(R.id.list);
				list.setAdapter(new StoreCategoryListAdapter(
						getApplicationContext(), R.layout.categories_item,
						gs.storescategories));
				// The adapter wraps the same gs.storescategories, so a row's position is also its
				// index in that list.
				list.setOnItemClickListener(clicked);
			} else {
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			uc.ShowErrorDialog(
					getResources().getString(R.string.someProblemOccured),
					context);
		}
	}

	/**
	 * The null check comes first so that the two calls after it cannot dereference null. Each
	 * condition asks getActiveNetworkInfo again.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec.getActiveNetworkInfo() == null
				|| !connec.getActiveNetworkInfo().isAvailable()
				|| !connec.getActiveNetworkInfo().isConnected()) {
			return false;
		}
		return true;
	}

	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context, StoreSubCategoryActivity.class);
			intent.putExtra("ID", gs.storescategories.get(position).ID);
			// The row index goes on as Position, so the next screen must read the same list index
			// it came from.
			intent.putExtra("Position", position);
			startActivity(intent);
		}

	};

	public void Back(View v) {
		// Back and Home are public, take a View and return void, which is the shape Android needs
		// for a layout android:onClick handler.
		onBackPressed();
	}

	public void Home(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MenuActivity is already in the task, the activities
		// above it are closed rather than a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
