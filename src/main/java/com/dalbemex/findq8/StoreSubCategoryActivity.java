/*
 * Lists the subcategories of one store category and opens that subcategory's offers when a row is
 * tapped. onCreate reads the category ID and its Position from the intent extras, then initiate
 * checks the network, sets the title from the shared category list and starts a background request
 * to the GetStoreSubCategories endpoint. When the request succeeds, the shared
 * gs.storessubcategories list is cleared and refilled by setData, which binds it to the ListView.
 * The click listener indexes that same list, so the list must not change between binding and the
 * tap. Any failure along the way ends in the generic error dialog.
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

import com.dalbemex.entities.StoreSubCategoryModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.StoreSubCategoryListAdapter;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSubCategoryActivity extends Activity {
	Context context;
	/**
	 * UUID is filled in initiate from the telephony device id and is then handed to the request
	 * task.
	 */
	String UUID, ID, Language = "";
	GlobalState gs;
	UtilityClass uc;
	JSONObject response;
	/**
	 * Index into gs.storescategories that picks the title; getInt gives 0 when the extra is
	 * absent.
	 */
	int Position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							

		setContentView(R.layout.category_screen);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Language = prefs.getString("Language", "en");
		
		Bundle b = getIntent().getExtras();
		// String.valueOf turns a missing "ID" extra into the text "null", which would then be sent
		// as the category id.
		ID = String.valueOf(b.getString("ID"));
		Position = b.getInt("Position");
		
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;

		// Runs last because it needs uc, gs and context, which are set just above.
		initiate();
	}

	public void initiate() {
		// With no connection only the dialog appears; the title stays unset and no request is
		// made.
		if(!checkInternetConnection())
		{
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection), context);
		}
		else{
		TextView title = (TextView)findViewById(R.id.title);
	    // Position must still be a valid index into gs.storescategories, which this screen reads
	    // but never fills.
	    title.setText(gs.storescategories.get(Position).StoreCategoryName);
		
		TelephonyManager teleman= (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);            
		UUID= teleman.getDeviceId();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty strings go out in the request when no number or user id has been stored.
        String mobileNumber = prefs.getString("mobilenumber", "");
        String customerid = prefs.getString("userid", "");
	       
	        // The values go in through the constructor, so execute() is called with no parameters.
	        StoreSubCategoriesTask stores = new StoreSubCategoriesTask(UUID, mobileNumber, customerid, ID);
			stores.execute();	     
		}
		
	}
	
	/**
	 * Treats the response as a success only when StatusInfo.Status is exactly "1". Each entry is
	 * appended to the shared list, and the list is then bound to the ListView. Any missing key or
	 * bad JSON is caught and shows the same error dialog as a non-"1" status. For example, three
	 * entries give a list of size 3, and taps at positions 0 to 2 map to those same indices.
	 */
	public void setData(String response) {
		try {
			JSONObject masterObject = new JSONObject(response);
			JSONObject resultObject = masterObject.getJSONObject("StatusInfo");
			String result =resultObject.getString("Status");
			if(!result.equals("1"))
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
			}
			else
			{
				JSONObject input = masterObject.getJSONObject("StoreSubCategoriesResponse");
				JSONArray stores = input.getJSONArray("StoreSubCategories");

				for (int i = 0; i < stores.length(); i++) {
					StoreSubCategoryModel scm = new StoreSubCategoryModel();
					JSONObject temp = stores.getJSONObject(i);
					scm.ID = temp.getString("ID");
					scm.StoreCategoryID = temp.getString("StoreCategoryID");
					scm.StoreSubCategoryName = temp.getString("StoreSubCategoryName");
					scm.AStoreSubCategoryName = temp.getString("AStoreSubCategoryName");
					scm.Status = temp.getString("Status");
					// Appends rather than replaces; onPostExecute clears the list first, so a
					// reload does not duplicate entries.
					gs.storessubcategories.add(scm);
				}
				ListView list = (ListView) findViewById(R.id.list);
				// The adapter gets the shared list itself, so list positions match indices in
				// gs.storessubcategories.
				list.setAdapter(new StoreSubCategoryListAdapter(getApplicationContext(), R.layout.categories_item, gs.storessubcategories));
				list.setOnItemClickListener(clicked);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		}
	}
	
	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(context, StoreOffersActivity.class);
			i.putExtra("ID", gs.storessubcategories.get(position).ID);
			// This Position is the subcategory's index, not the category index this screen
			// received.
			i.putExtra("Position", position);
			startActivity(i);		
		}
	};
	
	/**
	 * onPreExecute shows the loading dialog and doInBackground does the network post.
	 * onPostExecute hides the dialog, then either reports an error or hands the body to setData.
	 */
	private class StoreSubCategoriesTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String UUID,mobileNumber,customerid,storecategoryid;

		public StoreSubCategoriesTask(String UUID, String mobileNumber, String customerid, String storecategoryid) {
			this.UUID = UUID;
			this.mobileNumber = mobileNumber;
			this.customerid = customerid;
			this.storecategoryid = storecategoryid;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... data) {
			// The app credentials and version come from GlobalState, and the other values come
			// from the constructor. They are inserted into the template as they are, with no
			// escaping.
			String requestJson = String.format(
					"{'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'},'storecategoryid':'%s','mobileNumber': '%s','customerid': '%s'}", 
					gs.username, gs.password, gs.appos, gs.appversion, UUID, this.storecategoryid, this.mobileNumber, this.customerid);

			String response = uc.postService(gs.URL + "GetStoreSubCategories", requestJson);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			uc.hideDialog(dialog);
			// A body starting with "ERROR" counts as failure; anything else is parsed by setData.
			if(response.startsWith("ERROR"))
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
			}
			else{
				// Clearing before setData makes each load replace the previous contents.
				gs.storessubcategories.clear();
				setData(response);
			}
		}
	}

	/**
	 * Returns true only when there is an active network that reports both available and connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it behaves like the back key.
	 */
	public void Back(View v)
	{
		onBackPressed();
	}

	public void Home(View v)
	{
		Intent i = new Intent(this, MenuActivity.class);
		// CLEAR_TOP finishes any activities above an existing MenuActivity in the task, so Home
		// returns to it instead of stacking a new one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
