/*
 * Loads the store list from the GetStores service and shows it in a list whose taps open
 * StoreCategoryActivity for the chosen store. onCreate clears the shared gs.stores list and calls
 * initiate, which checks connectivity and starts StoreTask with the device id and the mobile
 * number and user id saved at registration. StoreTask posts in the background and passes the reply
 * to setData. setData appends each parsed store to gs.stores and binds that same list to the
 * adapter, so the click listener can index gs.stores by row position.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalbemex.entities.StoreModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.StoreListAdapter;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends Activity {
	
	GlobalState gs;
	UtilityClass uc;
	Context context;
	JSONObject response;
	String Language = "";
	String UUID;
	StoreTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stores_screen);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Language = sharedPreferences.getString("Language","en");
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		// gs.stores is shared through GlobalState, so entries from an earlier visit are dropped
		// before new ones are appended.
		gs.stores.clear();
		initiate();
	}

	public void initiate() {
		/* Call Asynctask on background thread  */
		if (!checkInternetConnection())
			uc.ShowErrorDialog(
					getResources().getString(
							R.string.pleaseCheckYourInternetConnection),
					context);
		else {
			TelephonyManager teleman = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			UUID = teleman.getDeviceId();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Empty strings are sent when registration never saved these values.
			String mobileNumber = sharedPreferences.getString("mobilenumber", "");
			String customerid = sharedPreferences.getString("userid", "");
			task = new StoreTask(UUID,mobileNumber,customerid);
			task.execute(); 
		}
	}

	/**
	 * Every store field is read with getString, so one missing key throws into the catch. Stores
	 * parsed before that point stay in gs.stores, but the list is never bound. A status other than
	 * "1" shows the generic message rather than the server's description.
	 */
	public void setData(String json) {
		try {
			JSONObject result = new JSONObject(json);
			JSONObject StatusInfo = result.getJSONObject("StatusInfo");
			if (StatusInfo.getString("Status").equals("1")) {
				JSONObject StoresResponse = result.getJSONObject("StoresResponse");
				JSONArray stores = StoresResponse.getJSONArray("Stores");
				for (int i = 0; i < stores.length(); i++) {
    				StoreModel sm = new StoreModel();
    				JSONObject temp = stores.getJSONObject(i);
    				sm.ID = temp.getString("ID");
    				sm.StoreName = temp.getString("StoreName");
    				sm.AStoreName = temp.getString("AStoreName");
    				sm.StoreDescription = temp.getString("StoreDescription");
    				sm.AStoreDescription = temp.getString("AStoreDescription");
    				sm.StoreLogoLoc = temp.getString("StoreLogoLoc");
    				sm.Status = temp.getString("Status");
    				sm.CreatedDate = temp.getString("CreatedDate");
    				sm.PhoneNumber = temp.getString("PhoneNumber");
    				sm.Website = temp.getString("Website");
    				sm.FBURL = temp.getString("FBURL");
    				sm.TWURL = temp.getString("TWURL");
    				sm.INURL = temp.getString("INURL");
    				sm.EmailID = temp.getString("EmailID");
    				sm.Prioroty = temp.getString("Prioroty");
    				sm.isNew = temp.getString("isNew");
    				gs.stores.add(sm);
    			}
				ListView list = (ListView) findViewById(R.id.list);
				// The adapter gets gs.stores itself, so row positions map one-to-one onto that
				// list.
				StoreListAdapter adapter = new StoreListAdapter(getApplicationContext(),R.layout.categories_item,gs.stores);
				list.setAdapter(adapter);
				list.setOnItemClickListener(clicked);
			}
			else
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
		}
	}

	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A list request still running must not outlive the screen: its dialog goes now, and
		// onPostExecute is not called on this dead screen.
		if (task != null) {
			task.cancel(true);
			uc.hideDialog(task.dialog);
		}
	}
	
	/**
	 * Receives the device id and saved user values from initiate; the credentials are read from
	 * GlobalState while the request is built.
	 */
	private class StoreTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String UUID;
		String mobileNumber;
		String customerid;
		
		public StoreTask(String UUID,String mobileNumber,String customerid) {
			this.UUID = UUID;
			this.mobileNumber = mobileNumber;
			this.customerid = customerid;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonData;
			try {
				JSONObject app = new JSONObject();
				app.put("username", gs.username);
				app.put("password", gs.password);
				app.put("appos", gs.appos);
				app.put("appversion", gs.appversion);
				app.put("deviceudid", UUID);
				JSONObject request = new JSONObject();
				request.put("app", app);
				// Keys are spelled mobileNumber and customerid here, unlike the mobilenumber key
				// used by the registration requests.
				request.put("mobileNumber", mobileNumber);
				request.put("customerid", customerid);
				jsonData = request.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			String recent = uc
					.postService(
							gs.URL + "GetStores", jsonData);
			return recent;
		}

		@Override
		protected void onPostExecute(String response) {
			uc.hideDialog(dialog);
			Log.i("Response", response);
			if (response.startsWith("ERROR")) {
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
			} else {
				// Cleared again just before parsing, so only the latest reply's stores remain.
				gs.stores.clear();
				setData(response);

			}
		}
	}
	
	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView <?> adapterView, View view, int position, long l) {
			Intent intent = new Intent(context, StoreCategoryActivity.class);
			// Sends both the store ID and the row position as extras; the position is valid
			// because the list shows gs.stores unfiltered.
			intent.putExtra("StoreID",gs.stores.get(position).ID);
			intent.putExtra("Position",position);
			startActivity(intent);
		  }
	     };
	
	 /**
	  * Behaves exactly like the system back action.
	  */
	 public void Back(View v) {
		 onBackPressed();
	 }
	 
	 public void Home(View v) {
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
}
