/*
 * Builds a search screen where the user narrows a category tree, up to five levels deep, and
 * optionally a city, then opens ClassifiedActivity with the chosen category IDs. On start,
 * GetAllCategoriesTask posts to the web service in the background, and setData stores the returned
 * category tree in Categories and the city list in cities. Each category button opens a popup
 * built from the branch that the indices of the levels above point to, so levels must be picked in
 * order. Picking a level clears the levels below it. Submit turns the stored indices back into
 * IDs, and some values travel through GlobalState instead of Intent extras.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.CityModel;
import com.dalbemex.entities.GetClassifiedModel;
import com.dalbemex.entities.PostAdCategoriesModel;
import com.dalbemex.entities.PostAdModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.PopupListAdapter;
import com.dalbemex.utility.UtilityClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity is both the click listener for the six selector buttons and the owner of the tree
 * indices. The popups and Submit read and write those indices directly.
 */
public class SearchActivity extends Activity implements View.OnClickListener{
	GlobalState gs;
	UtilityClass uc;
	Button cat1,cat2,cat3,cat4,cat5;
	Button city;
	JSONObject response;
	PostAdModel postad = new PostAdModel();
	List<CityModel> cities = new ArrayList<CityModel>();
	Context context;
	String UUID;
	/**
	 * Positions within the list shown for each level, not category IDs, where -1 means nothing is
	 * chosen. c2 only has meaning inside the child array of Categories[c1], c3 inside that of c2,
	 * and so on, so a deeper index is valid only while every index above it is unchanged.
	 */
	int c1=-1, c2=-1, c3=-1, c4=-1, c5=-1,cityselection=-1;
	/**
	 * Categories is the top level of the tree, and each element can hold its own nested
	 * "Categories" array. It stays null until setData succeeds.
	 */
	JSONArray Categories, Cities;
	/**
	 * Raw JSON text of the last categories response that did not start with "ERROR".
	 */
	String data ="";
	Locale current;
	/**
	 * Scratch array that each popup builder replaces with one sized to the level being listed.
	 */
	String[] catName = null;
	/**
	 * Replaced in onCreate by the device locale's language code. Any value other than exactly
	 * "en", such as "ar", makes every list show the "...Ar" name fields instead.
	 */
	String lang="en";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initiate must run after uc and gs are assigned here, because it calls uc directly and
		// the task it starts reads gs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		current = getResources().getConfiguration().locale;
		lang=current.getLanguage();
		initiate();
	}
	/**
	 * Wires all six buttons to onClick, locks levels 2 to 5, and loads the saved phone number and
	 * user id. It starts the categories download only when a network is connected.
	 */
	public void initiate(){
		city = (Button)findViewById(R.id.city);
		cat1 = (Button)findViewById(R.id.cat1);
		cat2 = (Button)findViewById(R.id.cat2);
		cat3 = (Button)findViewById(R.id.cat3);
		cat4 = (Button)findViewById(R.id.cat4);
		cat5 = (Button)findViewById(R.id.cat5);
		
		city.setOnClickListener(this);
		cat1.setOnClickListener(this);
		cat2.setOnClickListener(this);
		cat3.setOnClickListener(this);
		cat4.setOnClickListener(this);
		cat5.setOnClickListener(this);
		
		
		// Levels 2 to 5 start blank, with index -1, disabled and at half opacity. cat1 stays
		// enabled because the top level is always available once data loads.
		cat2.setText("");c2=-1;cat2.setEnabled(false); cat2.setAlpha((float) 0.5);
		cat3.setText("");c3=-1;cat3.setEnabled(false); cat3.setAlpha((float) 0.5);
		cat4.setText("");c4=-1;cat4.setEnabled(false); cat4.setAlpha((float) 0.5);
		cat5.setText("");c5=-1;cat5.setEnabled(false); cat5.setAlpha((float) 0.5);
		
		// Missing preference keys yield "". The values go on postad, which this class does not
		// send anywhere.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		postad.mobileNumber = sharedPreferences.getString("mobilenumber", "");
		postad.customerid=sharedPreferences.getString("userid", "");
    	
		// With no connection no request is made and Categories stays null. Opening the cat1 popup
		// then throws inside its try block, and an empty list is shown.
		if(!checkInternetConnection()){
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection),context);
		}
		else{
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is handed to the task and sent as "deviceudid" in the request body.
			UUID = teleman.getDeviceId();
			GetAllCategoriesTask l = new GetAllCategoriesTask(UUID);
			l.execute();
		}
	}
	/**
	 * This function is called in onPostExecute of GetAllCategoriesTask.
	 * The response got from the service is passed to this function.
	 * 
	 * All categories and cities are stored in fields which can be used anywhere inside the class at runtime
	 */
	public void setData(String str) {
		// Any missing key or malformed JSON lands in the catch block, and the same error dialog is
		// shown as for a bad status.
		try {
			JSONObject result = new JSONObject(str);
			// The tree and cities are only stored when StatusInfo.Status is the string "1". Any
			// other value leaves the previous Categories and cities in place.
			if (result.getJSONObject("StatusInfo").getString("Status")
					.equals("1")) {
				JSONObject AllCategoriesResponse = result
						.getJSONObject("AllCategoriesResponse");
				// Categories and Cities are assigned before the loop, so a failure while reading
				// one city still leaves the new category tree in use.
				Categories = AllCategoriesResponse.getJSONArray("Categories");
				Cities = AllCategoriesResponse.getJSONArray("Cities");
				// Clearing first keeps a repeated call from appending a second copy of every city.
				// The list order matches the JSON array order, which the city popup and Submit
				// depend on.
				cities.clear();
				for (int i = 0; i < Cities.length(); i++) {
					JSONObject temp = Cities.getJSONObject(i);
					CityModel c = new CityModel();
					c.CityID = temp.getString("CityID");
					c.CityName = temp.getString("CityName");
					c.CityNameAr = temp.getString("CityNameAr");
					cities.add(c);

				}
			} else
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
		}
	}
	/**
	 * Copies eight string fields from one category object. The first missing key stops the copy,
	 * so later fields stay unset, and the partly filled model is still returned rather than null.
	 */
	PostAdCategoriesModel getCategoryDetails(JSONObject temp){
		PostAdCategoriesModel cat = new PostAdCategoriesModel();
		try{
			cat.CategoryName=temp.getString("CategoryName");
			cat.CategoryNameAr=temp.getString("CategoryNameAr");
			cat.CategoryDesc=temp.getString("CategoryDesc");
			cat.CategoryDescAr=temp.getString("CategoryDescAr");
			cat.CategoryID=temp.getString("CategoryID");
			cat.isNextLevel=temp.getString("isNextLevel");
			cat.CategoryType=temp.getString("CategoryType");
			cat.ImageLoc=temp.getString("ImageLoc");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return cat;
	}
	public boolean checkInternetConnection() {
		ConnectivityManager cm=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the && chain stops
		// there before isAvailable or isConnected is called. All three conditions must hold for a
		// true result.
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable() && cm
				.getActiveNetworkInfo().isConnected());
	}
	public void Back(View v)
	{
		// Layout click handler. It behaves exactly like the system back key.
		onBackPressed();
	}
	public void Home(View v)
	{
		Intent intent = new Intent(this, MenuActivity.class);
		// With CLEAR_TOP, if MenuActivity is already in the task, the activities above it,
		// including this one, are closed and that instance is brought forward instead of a new one
		// being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	
	/**
	 * Downloads the full category tree and city list. onPreExecute and onPostExecute run on the UI
	 * thread, and doInBackground runs off it.
	 */
	private class GetAllCategoriesTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String UUID;

		public GetAllCategoriesTask(String UUID) {
			// This copy of the device id is what the body uses. It is fixed when the task is built
			// in initiate.
			this.UUID = UUID;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is kept in the task so onPostExecute can hide this exact
			// instance.
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request text is built with single-quoted keys, and the credentials and app
			// details come from GlobalState.
			String body = String
					.format("{'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							gs.username, gs.password, gs.appos, gs.appversion,
							UUID);
			// postService returns either the response text or a string starting with "ERROR",
			// which onPostExecute checks.
			String recent = uc.postService(gs.URL + "GetAllCategories", body);
			return recent;
		}

		@Override
		protected void onPostExecute(String r) {
			// The progress dialog is hidden on both paths, so the screen is never left behind a
			// spinner.
			if (r.startsWith("ERROR")) {
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				uc.hideDialog(dialog);
			} else {
				// Hiding before setData means any error dialog that setData raises is not shown
				// while the progress dialog is still up.
				uc.hideDialog(dialog);
				setData(r);
				data=r;
			}
		}
	}
	/**
	 * Requests classifieds for the category IDs held in a GetClassifiedModel. The city id and user
	 * id are sent as JSON null, and the device id comes from the activity's UUID field.
	 */
	private class GetClassifiedsTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		GetClassifiedModel gcm;
		public GetClassifiedsTask(GetClassifiedModel gcm){
			this.gcm=gcm;
		}
		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The five category ids are placed as quoted strings, so a level that was not chosen
			// is sent as an empty string.
			String body = String
					.format("{'categorytype': '%s','category1id': '%s','category2id': '%s','category3id': '%s','category4id': '%s','category5id': '%s','cityid':null,'userid':null,'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}"
					, gcm.CategoryType,gcm.category1id,gcm.category2id,gcm.category3id,gcm.category4id,gcm.category5id,
							gs.username, gs.password, gs.appos, gs.appversion,
							UUID);
			String recent = uc.postService(gs.URL + "GetClassifieds", body);
			return recent;
		}

		@Override
		protected void onPostExecute(String r) {
			if (r.startsWith("ERROR")) {
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				uc.hideDialog(dialog);
			} else {
				uc.hideDialog(dialog);
				// The shared classifiedDetail list in GlobalState is emptied before the response
				// is handed to setData. setData parses it only if it has the StatusInfo and
				// AllCategoriesResponse shape.
				gs.classifiedDetail.clear();
				setData(r);
				
			}
		}
		
	}
/**
 * This function is called at the time of click event of categories and cities
 */
	@Override
	public void onClick(View v) {
		// Every branch follows the same steps: build display names for one level, show them in a
		// custom popup dialog, and on a tap store the position and reset whatever depends on it.
		switch(v.getId()){
		case R.id.cat1:
			// Declared final so the item listener below can map the tapped position back to a
			// name.
			final List<String> catnamelist = new ArrayList<String>();
			try {
				// If Categories is null this line throws, the outer catch absorbs it, and the
				// popup opens with no rows.
				catName = new String[Categories.length()];
				for (int i = 0; i < Categories.length(); i++) {
					try {
						JSONObject temp = Categories.getJSONObject(i);
						// Language picks which name field is shown. The tree is indexed the same
						// way either way, so positions stay comparable.
						if(lang.equals("en")){
							catName[i] = temp.getString("CategoryName");
						}
						else{
							catName[i] = temp.getString("CategoryNameAr");
						}
						catnamelist.add(catName[i]);
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception r) {
				r.printStackTrace();
			}
			PopupListAdapter den = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist);
			// requestFeature must be called before setContentView further down, which Android
			// requires for window features.
			final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_list,null,false);
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.popupCategoryTitle));
			ListView lv = (ListView) layout.findViewById(R.id.listView);
			lv.setAdapter(den);
			lv.requestFocus();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					// The position indexes Categories directly because the list was filled in the
					// same order.
					c1=position;
					cat1.setText(catnamelist.get(position));
					try {
						Log.i("ClassifiedType", Categories.getJSONObject(position).getString("ClassifiedType"));
						// The isNextLevel string is compared case-insensitively, so "True" and
						// "TRUE" also unlock level 2.
						if(Categories.getJSONObject(position).getString("isNextLevel").equalsIgnoreCase("true")){
							cat2.setEnabled(true); cat2.setAlpha((float) 1);
						}
						else{
							cat2.setEnabled(false); cat2.setAlpha((float) 0.5);
						}
						// Every deeper level and the city are cleared because their indices
						// pointed into the old branch. For example, with c1=0 and c2=3, picking
						// c1=2 without clearing would make c2 address the fourth child of a
						// different branch, or fall off its end.
						cat2.setText("");
						c2=-1;
						cat3.setText(""); c3=-1; cat3.setEnabled(false); cat3.setAlpha((float) 0.5);
						cat4.setText(""); c4=-1; cat4.setEnabled(false); cat4.setAlpha((float) 0.5);
						cat5.setText(""); c5=-1; cat5.setEnabled(false); cat5.setAlpha((float) 0.5);
						city.setText("");cityselection=-1;
						// ClassifiedType "2" shows the city button and any other value hides it.
						// The city selection was already cleared just above in both cases.
						if(Categories.getJSONObject(position).getString("ClassifiedType").equals("2")){
							city.setVisibility(View.VISIBLE);
						}
						else{
							city.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The dialog closes after the selection is stored. The Cancel button below
					// closes it without touching any index.
					settingsDialog.cancel();
				}
			});
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog.cancel();
				}
			});
			settingsDialog.setContentView(layout);
			settingsDialog.show();
			break;
		// This branch lists the children of Categories[c1]. The button is only enabled after a
		// cat1 pick whose isNextLevel is true, so c1 is set whenever this runs.
		case R.id.cat2:
			final List<String> catnamelist1 = new ArrayList<String>();
			try {
				catName = new String[Categories.getJSONObject(c1)
						.getJSONArray("Categories").length()];
				for (int i = 0; i < Categories.getJSONObject(c1)
						.getJSONArray("Categories").length(); i++) {
					try {
						JSONObject temp = Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(i);
						if(lang.equals("en")){
							catName[i] = temp.getString("CategoryName");
						}
						else{
							catName[i] = temp.getString("CategoryNameAr");
						}
						catnamelist1.add(catName[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PopupListAdapter den1 = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist1);
			final Dialog settingsDialog1 = new Dialog(context,R.style.CustomDialog);
			settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(R.layout.popup_list,null,false);
			TextView title1 = (TextView) layout1.findViewById(R.id.title);
			title1.setText(getResources().getString(R.string.chooseCategory));
			ListView lv1 = (ListView) layout1.findViewById(R.id.listView);
			lv1.setAdapter(den1);
			lv1.requestFocus();
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					c2=position;
					cat2.setText(catnamelist1.get(position));
					try {
						// Same unlocking rule as level 1, applied one level down to the chosen
						// child's isNextLevel.
						if(Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(position).getString("isNextLevel").equalsIgnoreCase("true")){
							cat3.setEnabled(true); cat3.setAlpha((float) 1);
						}
						else{
							cat3.setEnabled(false); cat3.setAlpha((float) 0.5);
						}
						// Logging only. It records the chosen child's ID, its name, and whether
						// that name equals "International", and it changes no state.
						Log.i("CAT22222", Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2).getString("CategoryID")+"::"+Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(position).getString("CategoryName")+"::"+
								Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(position).getString("CategoryName").equalsIgnoreCase("International")+""
								);
						// A chosen level-2 category whose CategoryID is "11" clears and hides the
						// city selector. Other IDs leave the city visibility that level 1 set.
						if(Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2).getString("CategoryID").equalsIgnoreCase("11")){
							city.setText("");
							cityselection=-1;
							
							city.setVisibility(View.GONE);
							cityselection=-1;
						}
						// cat3's enabled state was just decided above, so only its text and index
						// are reset here. Levels 4 and 5 are fully locked again.
						cat3.setText("");c3=-1;
						cat4.setText("");c4=-1; cat4.setEnabled(false); cat4.setAlpha((float) 0.5);
						cat5.setText("");c5=-1; cat5.setEnabled(false); cat5.setAlpha((float) 0.5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					settingsDialog1.cancel();
				}
			});
			Button cancel1 = (Button) layout1.findViewById(R.id.cancel);
			cancel1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog1.cancel();
				}
			});
			settingsDialog1.setContentView(layout1);
			settingsDialog1.show();
			break;
		case R.id.cat3:
			final List<String> catnamelist2 = new ArrayList<String>();
			try {
				// This branch walks two levels down, Categories[c1] and then its child c2, to
				// reach the array listed in this popup.
				catName = new String[Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").length()];
				for (int i = 0; i < Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").length(); i++) {
					try {
						JSONObject temp = Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2)
								.getJSONArray("Categories").getJSONObject(i);
						if(lang.equals("en")){
							catName[i] = temp.getString("CategoryName");
						}
						else{
							catName[i] = temp.getString("CategoryNameAr");
						}
						catnamelist2.add(catName[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PopupListAdapter den2 = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist2);
			final Dialog settingsDialog2 = new Dialog(context,R.style.CustomDialog);
			settingsDialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.popup_list,null,false);
			TextView title2 = (TextView) layout2.findViewById(R.id.title);
			title2.setText(getResources().getString(R.string.chooseCategory));
			ListView lv2 = (ListView) layout2.findViewById(R.id.listView);
			lv2.setAdapter(den2);
			lv2.requestFocus();
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					c3=position;
					cat3.setText(catnamelist2.get(position));
					try {
						if(Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2)
								.getJSONArray("Categories").getJSONObject(position).getString("isNextLevel").equalsIgnoreCase("true")){
							cat4.setEnabled(true); cat4.setAlpha((float) 1);
						}
						else{
							cat4.setEnabled(false); cat4.setAlpha((float) 0.5);
						}
						// The same reset pattern as above: the next level's enabled state was just
						// set, and anything deeper is cleared and locked.
						cat4.setText("");c4=-1;
						cat5.setText("");c5=-1; cat5.setEnabled(false); cat5.setAlpha((float) 0.5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					settingsDialog2.cancel();
				}
			});
			Button cancel2 = (Button) layout2.findViewById(R.id.cancel);
			cancel2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog2.cancel();
				}
			});
			settingsDialog2.setContentView(layout2);
			settingsDialog2.show();
			break;
		case R.id.cat4:
			final List<String> catnamelist3 = new ArrayList<String>();
			try {
				// Walks Categories[c1], then child c2, then child c3 to reach the fourth-level
				// list.
				catName = new String[Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").getJSONObject(c3)
						.getJSONArray("Categories").length()];
				for (int i = 0; i < Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").getJSONObject(c3)
						.getJSONArray("Categories").length(); i++) {
					try {
						JSONObject temp = Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2)
								.getJSONArray("Categories").getJSONObject(c3)
								.getJSONArray("Categories").getJSONObject(i);
						if(lang.equals("en")){
							catName[i] = temp.getString("CategoryName");
						}
						else{
							catName[i] = temp.getString("CategoryNameAr");
						}
						catnamelist3.add(catName[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PopupListAdapter den3 = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist3);
			final Dialog settingsDialog3 = new Dialog(context,R.style.CustomDialog);
			settingsDialog3.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater3 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout3 = inflater3.inflate(R.layout.popup_list,null,false);
			TextView title3 = (TextView) layout3.findViewById(R.id.title);
			title3.setText(getResources().getString(R.string.chooseCategory));
			ListView lv3 = (ListView) layout3.findViewById(R.id.listView);
			lv3.setAdapter(den3);
			lv3.requestFocus();
			lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					c4=position;
					cat4.setText(catnamelist3.get(position));
					try {
						if(Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2)
								.getJSONArray("Categories").getJSONObject(c3)
								.getJSONArray("Categories").getJSONObject(position).getString("isNextLevel").equalsIgnoreCase("true")){
							// Level 5 is the deepest, so its isNextLevel is never checked.
							// Enabling cat5 only depends on the level-4 child.
							cat5.setEnabled(true); cat5.setAlpha((float) 1);
						}
						else{
							cat5.setEnabled(false); cat5.setAlpha((float) 0.5);
						}
						cat5.setText("");c5=-1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					settingsDialog3.cancel();
				}
			});
			Button cancel3 = (Button) layout3.findViewById(R.id.cancel);
			cancel3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog3.cancel();
				}
			});
			settingsDialog3.setContentView(layout3);
			settingsDialog3.show();
			break;
		case R.id.cat5:
			final List<String> catnamelist4 = new ArrayList<String>();
			try {
				// The path now uses all four upper indices, so c1 through c4 must all be set when
				// this runs.
				catName = new String[Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").getJSONObject(c3)
						.getJSONArray("Categories").getJSONObject(c4)
						.getJSONArray("Categories").length()];
				for (int i = 0; i < Categories.getJSONObject(c1)
						.getJSONArray("Categories").getJSONObject(c2)
						.getJSONArray("Categories").getJSONObject(c3)
						.getJSONArray("Categories").getJSONObject(c4)
						.getJSONArray("Categories").length(); i++) {
					try {
						JSONObject temp = Categories.getJSONObject(c1)
								.getJSONArray("Categories").getJSONObject(c2)
								.getJSONArray("Categories").getJSONObject(c3)
								.getJSONArray("Categories").getJSONObject(c4)
								.getJSONArray("Categories").getJSONObject(i);
						if(lang.equals("en")){
							catName[i] = temp.getString("CategoryName");
						}
						else{
							catName[i] = temp.getString("CategoryNameAr");
						}
						catnamelist4.add(catName[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PopupListAdapter den4 = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist4);
			final Dialog settingsDialog4 = new Dialog(context,R.style.CustomDialog);
			settingsDialog4.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout4 = inflater4.inflate(R.layout.popup_list,null,false);
			TextView title4 = (TextView) layout4.findViewById(R.id.title);
			title4.setText(getResources().getString(R.string.chooseCategory));
			ListView lv4 = (ListView) layout4.findViewById(R.id.listView);
			lv4.setAdapter(den4);
			lv4.requestFocus();
			lv4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					// No reset is needed because nothing depends on level 5.
					c5=position;
					cat5.setText(catnamelist4.get(position));
					settingsDialog4.cancel();
				}
			});
			Button cancel4 = (Button) layout4.findViewById(R.id.cancel);
			cancel4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog4.cancel();
				}
			});
			settingsDialog4.setContentView(layout4);
			settingsDialog4.show();
			break;
		case R.id.city:
			// This list is built from cities, which setData fills in the same order as the JSON
			// array, so the tapped position can be used later as an index into cities.
			final List<String> catnamelist5 = new ArrayList<String>();
			// Sized from cities.size(). An empty city list, as when loading failed, gives a popup
			// with no rows.
			final String[] cityNames = new String[cities.size()];
			try {
				
				for (int i = 0; i < cities.size(); i++) {
					try {
						if(lang.equals("en")){
							cityNames[i] = cities.get(i).CityName;
						}
						else{
							cityNames[i] = cities.get(i).CityNameAr;
						}
						catnamelist5.add(cityNames[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PopupListAdapter den5 = new PopupListAdapter(context, R.layout.popup_list_row, catnamelist5);
			final Dialog settingsDialog5 = new Dialog(context,R.style.CustomDialog);
			settingsDialog5.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater5 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout5 = inflater5.inflate(R.layout.popup_list,null,false);
			TextView title5= (TextView) layout5.findViewById(R.id.title);
			title5.setText(getResources().getString(R.string.selectCity));
			ListView lv5 = (ListView) layout5.findViewById(R.id.listView);
			lv5.setAdapter(den5);
			lv5.requestFocus();
			lv5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position,
						long arg3) {
					// Only the position is stored. Submit turns it into a CityID.
					cityselection=position;
					city.setText(catnamelist5.get(position));
					settingsDialog5.cancel();
				}
			});
			Button cancel5 = (Button) layout5.findViewById(R.id.cancel);
			cancel5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					settingsDialog5.cancel();
				}
			});
			settingsDialog5.setContentView(layout5);
			settingsDialog5.show();
			break;
		}
	}
	/**
	 * This function is called on the click event of Submit Button.
	 * It will get the selected categories and cities and send those values to next page.
	 */
	public void Submit(View v){
		try{
			String category1id="",category2id="",category3id="",category4id="",category5id="",categorytype="",cityid="";
			// At least the top level must be chosen. Otherwise an error dialog is shown and
			// nothing else happens.
			if(c1==-1){
				uc.ShowErrorDialog(getResources().getString(R.string.selectMinOneCategory), context);
			}
			else{
				
				
				if(c1!=-1){
					// The classified type always comes from the top-level category, even when
					// deeper levels are chosen.
					categorytype = Categories.getJSONObject(c1).getString("ClassifiedType");
					category1id = Categories.getJSONObject(c1).getString("CategoryID");
				}
				// Each deeper ID is read only if that level was chosen and stays "" otherwise. For
				// example, c1=1, c2=0 and the rest -1 gives category1id and category2id, with IDs
				// 3 to 5 left as "".
				if(c2!=-1){
					category2id = Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getString("CategoryID");
				}
				if(c3!=-1){
					category3id = Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2)
							.getJSONArray("Categories").getJSONObject(c3).getString("CategoryID");
				}
				if(c4!=-1){
					category4id = Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2)
							.getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getString("CategoryID");
				}
				if(c5!=-1){
					category5id = Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).
							getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4)
							.getJSONArray("Categories").getJSONObject(c5).getString("CategoryID");
				}
				// cityid stays "" when no city was picked or when the city selector was hidden and
				// cleared.
				if(cityselection!=-1){
					cityid = cities.get(cityselection).CityID;
				}
				GetClassifiedModel g = new GetClassifiedModel();
				g.CategoryType=categorytype;
				g.category1id=category1id;g.category2id=category2id;g.category3id=category3id;g.category4id=category4id;g.category5id=category5id;
				// The phone number and user id are read fresh from preferences at submit time
				// rather than reused from postad.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				g.mobileNumber = sharedPreferences.getString("mobilenumber", "");
				g.customerid=sharedPreferences.getString("userid", "");
				Intent intent = new Intent(context, ClassifiedActivity.class);
				// The type and the city go into GlobalState, not the Intent. The city id travels
				// only this way, so the next screen must read gs.cityid.
				gs.classifiedType=categorytype;
				gs.cityid = cityid;
				intent.putExtra("CategoryType", categorytype);
				intent.putExtra("CategoryID1", category1id);
				intent.putExtra("CategoryID2", category2id);
				intent.putExtra("CategoryID3", category3id);
				intent.putExtra("CategoryID4", category4id);
				intent.putExtra("CategoryID5", category5id);
				// An empty title is sent explicitly.
				intent.putExtra("Title", "");
				startActivity(intent);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds an alert that cannot be dismissed by tapping outside it. Pressing OK both dismisses
	 * it and finishes this activity.
	 */
	public void ShowErrorDialog(String str, Context context) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.setMessage(str);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		ad.show();
	}
	/**
	 * List listener that works on gs.cat1 rather than on Categories. It opens CategoriesActivity2
	 * with the tapped CategoryID only when isNextLevel is exactly "true".
	 */
	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Unlike the popups, this comparison is case-sensitive, and any other value does
			// nothing.
			if(gs.cat1.get(position).isNextLevel.equals("true")){
					Intent intent = new Intent(context, CategoriesActivity2.class);
					intent.putExtra("CategoryID", gs.cat1.get(position).CategoryID);
		    		startActivity(intent);
			}
			
		}};
}
