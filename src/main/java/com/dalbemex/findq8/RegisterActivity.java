/*
 * Drives a two-step phone registration. The user picks a dialling code from a searchable country
 * popup, enters a mobile number with optional name and email, and Submit posts them to the
 * RegisterUser service through RegisterTask. On a success status, RegisterTask saves the returned
 * ids to the default shared preferences. If the number is unverified, the same activity swaps to
 * the activation layout; otherwise it marks activation and opens PostAdActivity. Activate reads
 * the saved values with the typed code and posts them to ActivateUser through ActivationTask,
 * which records activation and finishes on success.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.CountryCodeModel;
import com.dalbemex.utility.CountryListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	
	TextView mobilenumber,name,email,ccode;
	GlobalState gs;
	JSONObject response;
	UtilityClass uc;
	Context context;
	String UUID;
	/**
	 * Position of the last tapped row in the list as shown, which after filtering is an index into
	 * countrycodestemp, not into countrycodes.
	 */
	int ccodeselected=0;
	ListView lv;
	EditText search;
	/**
	 * Full country list, built once in init; countrycodestemp mirrors whatever the popup list
	 * currently shows and is replaced each time the popup opens or the search text changes.
	 */
	public List<CountryCodeModel> countrycodes = new ArrayList<CountryCodeModel>();
	public List<CountryCodeModel> countrycodestemp = new ArrayList<CountryCodeModel>();
	Locale current;
	/**
	 * Overwritten in onCreate with the device language; "en" selects English names and server
	 * messages, and any other value selects the Arabic ones.
	 */
	String lang = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		current = getResources().getConfiguration().locale;
		lang = current.getLanguage();
		init();

	}

	void init() {
		mobilenumber = (TextView) findViewById(R.id.mobilenumber);
		name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
		ccode = (TextView) findViewById(R.id.ccode);
		ccode.setOnClickListener(this);
		
		// Default dialling code, prefixed to the typed number at submit unless the user picks
		// another from the popup.
		ccode.setText("965");
		
		// Each entry is split on commas: field 0 is the dialling code and field 1 a region code
		// used to build English and Arabic locales for display names, so every entry needs at
		// least one comma.
		String[] cc = getResources().getStringArray(R.array.CountryCodes);
		for(int i=0;i<cc.length;i++)
		{
			CountryCodeModel ccm = new CountryCodeModel();
			ccm.CCode = cc[i].split(",")[0];
			Locale l = new Locale("en", cc[i].split(",")[1]);
			ccm.Cname = l.getDisplayCountry();
			Locale ld = new Locale("ar", cc[i].split(",")[1]);
			ccm.CnameAr = ld.getDisplayCountry();
			// The same object goes into both lists, so the filtered list holds the very instances
			// of the full one.
			countrycodes.add(ccm);
			countrycodestemp.add(ccm);
		}
	}
	
	/**
	 * Checks connectivity first, then requires a non-empty mobile number; name and email may be
	 * empty. The number sent is the dialling code joined directly to the typed digits, e.g. 965
	 * and 5551234 give 9655551234, with no plus sign or separator.
	 */
	public void Submit(View v)
	{
		if(!checkInternetConnection())
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection),context);
		else
		{
			String mn = mobilenumber.getText().toString();
			String nm = name.getText().toString();
			String em = email.getText().toString();
			if(mn.length()<=0)
				uc.ShowErrorDialog(getResources().getString(R.string.ERRMobileNumber),context);
			else
			{
				TelephonyManager teleman = (TelephonyManager) getBaseContext()
		                .getSystemService(Context.TELEPHONY_SERVICE);
				// Device identifier sent as the deviceudid inside the request's app object.
				UUID = teleman.getDeviceId();
				RegisterTask task = new RegisterTask(ccode.getText().toString()+mn,gs.username,gs.password,gs.appos,gs.appversion,UUID,nm,em);
				task.execute();
			}
		}
	}
	/**
	 * Relies on values RegisterTask saved earlier; any that were never saved arrive as empty
	 * strings. The stored deviceudidid goes into the deviceid slot, while the freshly read
	 * telephony id is sent as deviceudid.
	 */
	public void Activate(View v)
	{
		// The otp field belongs to the activation layout that RegisterTask installs when the
		// server reports the number unverified.
		TextView otp = (TextView)findViewById(R.id.otp);
		String code = otp.getText().toString();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String mobilenumber = sharedPreferences.getString("mobilenumber", "");
		String userid = sharedPreferences.getString("userid", "");
		String userdeviceid = sharedPreferences.getString("userdeviceid", "");
		String deviceudidid = sharedPreferences.getString("deviceudidid", "");
		TelephonyManager teleman = (TelephonyManager) getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
		UUID = teleman.getDeviceId();
		ActivationTask task = new ActivationTask(mobilenumber,userid,userdeviceid,code,deviceudidid,gs.username,gs.password,gs.appos,gs.appversion,UUID);
		task.execute();
	}
	
	/**
	 * True only when an active network exists and is both available and connected.
	 */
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
	
	
	
	/**
	 * Carries every request value captured on the UI thread through its constructor, so
	 * doInBackground ignores its varargs.
	 */
	private class ActivationTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String mobilenumber;
		String userid;
		String userdeviceid;
		String otp;
		String deviceid;
		String username;
		String password;
		String appos;
		String appversion;
		String deviceudid;
		
		
		public ActivationTask(String mobilenumber,String userid,String userdeviceid,String otp,String deviceid,String username,String password,String appos,String appversion,String deviceudid) {
			this.mobilenumber = mobilenumber;
			this.userid = userid;
			this.userdeviceid = userdeviceid;
			this.otp = otp;
			this.deviceid = deviceid;
			this.username = username;
			this.password = password;
			this.appos = appos;
			this.appversion = appversion;
			this.deviceudid = deviceudid;
		}

		@Override
		protected void onPreExecute() {
			// Progress dialog shown on the UI thread before the request starts and hidden first
			// thing in onPostExecute.
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonData;
			try {
				// Builds a nested body: user fields at the top level plus an app object holding
				// the GlobalState credentials and device id. A JSONException returns "ERROR",
				// which onPostExecute handles like a failed post.
				JSONObject app = new JSONObject();
				app.put("username", username);
				app.put("password", password);
				app.put("appos", appos);
				app.put("appversion", appversion);
				app.put("deviceudid", deviceudid);
				JSONObject request = new JSONObject();
				request.put("mobilenumber", mobilenumber);
				request.put("userid", userid);
				request.put("userdeviceid", userdeviceid);
				request.put("otp", otp);
				request.put("deviceid", deviceid);
				request.put("app", app);
				jsonData = request.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			String recent = uc
					.postService(
							gs.URL + "ActivateUser", jsonData);

			return recent;
		}

		@Override
		protected void onPostExecute(String response) {
			
			uc.hideDialog(dialog);

			
			// Any reply starting with ERROR is treated as failure and shows the generic message.
			if (response.startsWith("ERROR")) {

				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
			} else {
				try {
					JSONObject result = new JSONObject(response);
					JSONObject StatusInfo = result.getJSONObject("StatusInfo");
					
					 // Status "1" means success; any other status shows the server's description,
					 // in English when lang is "en" and in Arabic otherwise.
					 if(StatusInfo.getString("Status").equals("1"))
					 {
						 JSONObject ActivateUser = result.getJSONObject("ActivateUser");
						// Only the exact string "false" counts as unverified; values such as
						// "False" or "0" are taken as verified.
						boolean isverified = !ActivateUser.getString("isverified").equals("false");
						 if(!isverified)
							 uc.ShowErrorDialog(getResources().getString(R.string.activationFailed),context);
						 else
						{
							    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						        SharedPreferences.Editor editor = sharedPreferences.edit();
						        // commit writes synchronously, so the Activation flag is stored
						        // before finish closes the screen.
						        editor.putString("Activation","1");
							    editor.commit();
							    finish();
						}
					 }
					 else
					 {
							if(lang.equals("en"))
			    				uc.ShowErrorDialog(StatusInfo.getString("StatusDescription"),context);
			    			else
			    				uc.ShowErrorDialog(StatusInfo.getString("StatusDescriptionAr"),context);
					 }
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(
							getResources().getString(R.string.someProblemOccured),
							context);
				}

			}
		}
	}
	
	
	/**
	 * Its mobilenumber is already the full dialling code plus number built in Submit, and that is
	 * the form saved for Activate.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String mobilenumber;
		String username;
		String password;
		String appos;
		String appversion;
		String deviceudid;
		String name;
		String email;
		
		public RegisterTask(String mobilenumber,String username,String password,String appos,String appversion,String deviceudid,String name,String email) {
			this.mobilenumber = mobilenumber;
			this.username = username;
			this.password = password;
			this.appos = appos;
			this.appversion = appversion;
			this.deviceudid = deviceudid;
			this.name = name;
			this.email = email;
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
				app.put("username", username);
				app.put("password", password);
				app.put("appos", appos);
				app.put("appversion", appversion);
				app.put("deviceudid", deviceudid);
				JSONObject request = new JSONObject();
				request.put("mobilenumber", mobilenumber);
				request.put("name", name);
				request.put("email", email);
				request.put("app", app);
				jsonData = request.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			String recent = uc
					.postService(
							gs.URL + "RegisterUser", jsonData);

			return recent;
		}

		@Override
		protected void onPostExecute(String response) {
			
			uc.hideDialog(dialog);

			
			if (response.startsWith("ERROR")) {

				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),
						context);
			} else {
				try {
					JSONObject result = new JSONObject(response);
					JSONObject StatusInfo = result.getJSONObject("StatusInfo");
					
					 if(StatusInfo.getString("Status").equals("1"))
					 {
						 JSONObject RegisterUser = result.getJSONObject("RegisterUser");
						 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					     SharedPreferences.Editor editor = sharedPreferences.edit();
					     // Every getString below runs before commit, so a missing key throws into
					     // the catch and none of these values are saved.
					     editor.putString("mobilenumber",mobilenumber);
					     editor.putString("username",username);
					     editor.putString("userid",RegisterUser.getString("userid"));
					     editor.putString("userdeviceid",RegisterUser.getString("userdeviceid"));
					     editor.putString("otpid",RegisterUser.getString("otpid"));
					     editor.putString("description",RegisterUser.getString("description"));
					     editor.putString("deviceudidid",RegisterUser.getString("deviceudidid"));
					     editor.putString("isverified",RegisterUser.getString("isverified"));
					     editor.putString("Register","1");
					     editor.commit();
					     // On "false" the register layout is replaced in place by the activation
					     // layout, where the Activate handler and otp field live.
					     if(RegisterUser.getString("isverified").equals("false"))
					     {
					    	setContentView(R.layout.activation_activity);
					     }
					     else
					     {
					    	 // The editor is reused after the first commit; this second commit
					    	 // persists the Activation flag on its own. This activity is not
					    	 // finished when PostAdActivity starts.
					    	 editor.putString("Activation","1");
						     editor.commit();
						     Intent mIntent = new Intent(context,PostAdActivity.class);
						 	 startActivity(mIntent);
					     }
					 }
					 else
					 {
							if(lang.equals("en"))
			    				uc.ShowErrorDialog(StatusInfo.getString("StatusDescription"),context);
			    			else
			    				uc.ShowErrorDialog(StatusInfo.getString("StatusDescriptionAr"),context);
					 }
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(
							getResources().getString(R.string.someProblemOccured),
							context);
				}

			}
		}
	}
	
	
	public void Home(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		// If MenuActivity is already on the back stack, the activities above it are removed rather
		// than a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ccode:
			
			// the popup starts unfiltered, so item positions must map to the full list
			countrycodestemp = new ArrayList<CountryCodeModel>(countrycodes);
			// The adapter starts on the full list, consistent with the fresh copy in
			// countrycodestemp.
			CountryListAdapter adapter = new CountryListAdapter(context,R.layout.country_list_row,countrycodes);
			final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_list_search, null,
					false);
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.popupCodeTitle));
			search = (EditText)layout.findViewById(R.id.search);
			// Each popup inflates a new search field, and the shared textWatcher is attached to
			// that field and reads it through the search field.
			search.addTextChangedListener(textWatcher);
			lv = (ListView) layout.findViewById(R.id.listView);
			lv.setAdapter(adapter);
			lv.requestFocus();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Position refers to countrycodestemp, which the watcher keeps equal to the
					// list the adapter shows.
					ccodeselected = position;
					ccode.setText(countrycodestemp.get(position).CCode);
					settingsDialog.cancel();
				}
			});
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.cancel();

				}
			});
			settingsDialog.setContentView(layout);
			settingsDialog.show();

			break;
		default:
			break;
		}

	}
	
	/**
	 * Only onTextChanged acts. It rebuilds countrycodestemp with a case-insensitive prefix match
	 * on the English or Arabic name chosen by lang. For example, typing "ge" in English keeps
	 * names such as Germany but not Nigeria.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = search.getText().toString();
			countrycodestemp.clear();
			Log.i("WORD", str);
			if (str.length() == 0) {
				// An empty query restores a fresh copy of the full list.
				countrycodestemp = new ArrayList<CountryCodeModel>(countrycodes);
			} 
			else 
			{
				for (int i = 0; i < countrycodes.size(); i++) {
					if(lang.equals("en"))
					{
						if (countrycodes.get(i).Cname.toLowerCase().startsWith(str.toLowerCase())) 
						{
	                      countrycodestemp.add(countrycodes.get(i));
						}
					}
					else
					{
						if (countrycodes.get(i).CnameAr.toLowerCase().startsWith(str.toLowerCase())) 
						{
	                      countrycodestemp.add(countrycodes.get(i));
						}
					}
					
					
				}
			}
			Log.i("COUNT",String.valueOf(countrycodestemp.size()));
			// A new adapter over the rebuilt list is set on each change, so the rows shown and the
			// positions read by the click handler stay in step.
			CountryListAdapter adapter = new CountryListAdapter(context,
					R.layout.country_list_row, countrycodestemp);
			lv.setAdapter(adapter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	
}
