/*
 * Lists the offers in one store sub-category, whose ID and Position arrive as extras, and opens
 * the details of an offer the user taps. initiate checks the network, titles the screen from
 * gs.storessubcategories at Position, and starts StoreOfferTask, which posts the sub-category ID
 * with device and user data to GetStoreOffers. On a reply that is not an error, gs.storeoffer is
 * cleared and setData rebuilds it from the JSON, with each offer's nested store and image URLs,
 * then binds it to the ListView. StoreOfferDetailsActivity later reads gs.storeoffer at the tapped
 * row's index, so it relies on the list still holding what this screen loaded.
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

import com.dalbemex.entities.StoreModel;
import com.dalbemex.entities.StoreOffersModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.StoreOfferListAdapter;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOffersActivity extends Activity {
	UtilityClass uc;
	String UUID;
	GlobalState gs;
	JSONObject response;
	Context context;
	int Position;
	String ID;
	String Language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_screen);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Language = sharedPrefs.getString("Language", "en");

		Bundle bundle = getIntent().getExtras();
		// String.valueOf turns a missing ID extra into the text "null", which is then sent as the
		// sub-category ID.
		ID = String.valueOf(bundle.getString("ID"));
		Position = bundle.getInt("Position");

		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		initiate();

	}

	public void initiate() {
		if (!checkInternetConnection()) {
			uc.ShowErrorDialog(
					getResources().getString(
							R.string.pleaseCheckYourInternetConnection),
					context);
		} else {
			TextView title = (TextView) findViewById(R.id.title);
			// Position must be a valid index into gs.storessubcategories, or this line throws.
			title.setText(gs.storessubcategories.get(Position).StoreSubCategoryName);
			TelephonyManager teleman = (TelephonyManager) this
					.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			UUID = teleman.getDeviceId();
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String mobileNumber = sharedPrefs.getString("mobilenumber", "");
			String customerid = sharedPrefs.getString("userid", "");

			StoreOfferTask task = new StoreOfferTask(UUID, mobileNumber,
					customerid, ID);
			// The sub-category ID read from the extras is the value sent to the server.
			task.execute();
		}
	}

	private class StoreOfferTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		/**
		 * storesuubcategoryid keeps the spelling of the request key it fills.
		 */
		String UUID, mobileNumber, customerid, storesuubcategoryid;

		public StoreOfferTask(String UUID, String mobileNumber,
				String customerid, String storesuubcategoryid) {
			this.UUID = UUID;
			this.mobileNumber = mobileNumber;
			this.customerid = customerid;
			this.storesuubcategoryid = storesuubcategoryid;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the network work; onPostExecute hides it before checking the result.
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String recent = "";
			// The request key is spelled 'storesuubcategoryid', and the field name above matches
			// it.
			String body = String
					.format("{'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'},'storesuubcategoryid':'%s','mobileNumber': '%s','customerid': '%s'}",
							gs.username, gs.password, gs.appos, gs.appversion,
							UUID, storesuubcategoryid, mobileNumber, customerid);
			recent = uc.postService(gs.URL + "GetStoreOffers", body);
			return recent;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hiding the dialog before branching means both the error path and the success path
			// dismiss it exactly once.
			uc.hideDialog(dialog);
			// On an error reply, gs.storeoffer keeps its earlier contents.
			if (result.startsWith("ERROR")) {
				// call Error function
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
			} else {
				// The list is cleared before rebuilding so that row positions match the new reply,
				// which the detail screen relies on.
				gs.storeoffer.clear();
				setData(result);
			}
		}

	}

	/**
	 * Offers are parsed only when StatusInfo.Status is "1". Every listed key must be present, or
	 * getString throws and the catch shows the generic error. Offers added before a throw stay in
	 * gs.storeoffer, but no adapter is bound.
	 */
	public void setData(String result) {
		try {
			JSONObject response = new JSONObject(result);
			JSONObject StatusInfo = response.getJSONObject("StatusInfo");
			if (StatusInfo.getString("Status").equals("1")) {
				JSONObject StoreOffersResponse = response
						.getJSONObject("StoreOffersResponse");
				JSONArray StoreOffers = StoreOffersResponse
						.getJSONArray("StoreOffers");
				for (int i = 0; i < StoreOffers.length(); i++) {
					StoreOffersModel som = new StoreOffersModel();
					JSONObject temp = StoreOffers.getJSONObject(i);
					som.ID = temp.getString("ID");
					som.StoreSubCategoryID = temp
							.getString("StoreSubCategoryID");
					som.OfferTitle = temp.getString("OfferTitle");
					som.AOfferTitle = temp.getString("AOfferTitle");
					som.OfferDesc = temp.getString("OfferDesc");
					som.AOfferDesc = temp.getString("AOfferDesc");
					som.Status = temp.getString("Status");
					som.isApproved = temp.getString("isApproved");
					som.CreatedDate = temp.getString("CreatedDate");
					som.ExpiryDate = temp.getString("ExpiryDate");
					som.StoreId = temp.getString("StoreId");
					som.StoreCategoryId = temp.getString("StoreCategoryId");
					som.Views = temp.getString("Views");
					som.StoreCategory = temp.getString("StoreCategory");

					// isNull is true both for a missing key and for a JSON null, and in either
					// case no StoreModel is set on the offer.
					if (!temp.isNull("Store")) {
						JSONObject storetemp = temp.getJSONObject("Store");
						StoreModel sm = new StoreModel();
						sm.ID = storetemp.getString("ID");
						sm.StoreName = storetemp.getString("StoreName");
						sm.AStoreName = storetemp.getString("AStoreName");
						sm.StoreDescription = storetemp
								.getString("StoreDescription");
						sm.AStoreDescription = storetemp
								.getString("AStoreDescription");
						sm.StoreLogoLoc = storetemp.getString("StoreLogoLoc");
						sm.Status = storetemp.getString("Status");
						sm.CreatedDate = storetemp.getString("CreatedDate");
						sm.PhoneNumber = storetemp.getString("PhoneNumber");
						sm.Website = storetemp.getString("Website");
						sm.FBURL = storetemp.getString("FBURL");
						sm.TWURL = storetemp.getString("TWURL");
						sm.INURL = storetemp.getString("INURL");
						sm.EmailID = storetemp.getString("EmailID");
						sm.Prioroty = storetemp.getString("Prioroty");
						sm.isNew = storetemp.getString("isNew");
						som.Store = sm;
					}

					som.StoreSubCategory = temp.getString("StoreSubCategory");

					// StoreOfferImages is required; if it is missing, the whole parse stops in the
					// catch.
					JSONArray images = temp.getJSONArray("StoreOfferImages");
					for (int j = 0; j < images.length(); j++) {
						JSONObject temp1 = images.getJSONObject(j);
						// Each image URL is gs.ImgURL followed directly by bigImageLoc, with no
						// separator added, so a prefix P and a.jpg give Pa.jpg.
						String tempimage = gs.ImgURL
								+ temp1.getString("bigImageLoc");
						// Images keep their array order, and that is the order the detail screen's
						// pager shows them in.
						som.Images.add(tempimage);
					}
					
					// An offer is added only after all its fields parse, so an offer that throws
					// partway through is never added half-filled.
					gs.storeoffer.add(som);

				}
				ListView list = (ListView) findViewById(R.id.list);
				// The same row layout as the category screen is used for offers.
				list.setAdapter(new StoreOfferListAdapter(
						getApplicationContext(), R.layout.categories_item,
						gs.storeoffer));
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

	public boolean checkInternetConnection() {
		// Returns false when there is no active network, or when it is unavailable or not
		// connected. The null check comes first so that the later calls are safe to make.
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
			Intent intent = new Intent(context, StoreOfferDetailsActivity.class);
			// Only the row index is passed, and the detail screen looks the offer up again in
			// gs.storeoffer.
			intent.putExtra("Position",position);
			startActivity(intent);
		}

	};

	public void Back(View v) {
		// This button handler goes back to the previous screen.
		onBackPressed();
	}

	public void Home(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, the activities above an existing MenuActivity in the task
		// are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
