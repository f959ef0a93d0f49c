/*
 * Shows the signed-in user's ad allowances and support phone numbers, and lets the user deactivate
 * the account. initiate binds the views and, when a network is connected, starts GetProfileTask
 * with the device id and credentials from the default SharedPreferences. The task's result goes to
 * setData, which fills the four quota texts and the support list. The deactivate button opens a
 * confirmation whose yes button starts DeactiveMobileTask. On status "1" that task blanks the
 * stored registration keys and shows a dialog whose OK returns to MenuActivity. Both tasks show a
 * progress dialog from UtilityClass while the request runs.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener{

	JSONObject response;
	GlobalState gs;
	TextView text1,text2,text3,text4,support,deactivetext;
	UtilityClass uc;
	Button increase,deactive;
	String UUID;
	/**
	 * Filled from preferences in initiate and again in Logout, so each request uses the values
	 * stored at that moment.
	 */
	String mobilenumber,userid,deviceudidid,userdeviceid;
	Context context;
	String Language = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile_activity);
		
		Language = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("Language", "en");
		
		uc=new UtilityClass();
		gs=GlobalState.GetGlobalState();
		context=this;
		initiate();
		
	}

	public void initiate(){
		
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		text4=(TextView)findViewById(R.id.text4);
		
		deactivetext=(TextView)findViewById(R.id.deactivetext);
		
		support=(TextView)findViewById(R.id.support);
		increase=(Button)findViewById(R.id.increase);
		
		increase.setOnClickListener(this);
		
		deactive=(Button)findViewById(R.id.deactive);
		deactive.setOnClickListener(this);
		
		// Without a connected network, only the error dialog is shown and no request starts; UUID
		// stays unset in that case.
		if(!checkInternetConnection()){
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection),context);
			return;
		}else{
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			UUID = teleman.getDeviceId();
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			mobilenumber = sharedPreferences.getString("mobilenumber", "");
			userid = sharedPreferences.getString("userid", "");
			deviceudidid = sharedPreferences.getString("deviceudidid", "");
			
			// The arguments are in the constructor's order (UUID, mobilenumber, userid,
			// deviceudidid), not the order of the body fields.
			GetProfileTask task=new GetProfileTask(UUID,mobilenumber,userid,deviceudidid);
			task.execute();
			
		}
	}
	
	// Fills the profile texts from the GetProfileInfo response
	public void setData(String result){
		
		try {
			
			JSONObject resp=new JSONObject(result);
			JSONObject statusInfo=resp.getJSONObject("StatusInfo");
			String status=statusInfo.getString("Status");
			// Any Status other than "1" shows the generic error dialog. A missing key throws and
			// is handled the same way in the catch below.
			if(status.equals("1")){
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String no=sharedPreferences.getString("mobilenumber", "");
				// Each template holds a "$" that String.replace swaps for the value, and replace
				// changes every "$" in it. For example, a template "Free ads: $" with "5" gives
				// "Free ads: 5".
				deactivetext.setText(getResources().getString(R.string.regmobno).replace("$", no));
				JSONObject profile = resp.getJSONObject("ProfileInfo");
				// org.json's getString also turns a numeric value into text, so a count sent as 5
				// reads as "5".
				String FreeAdsLimit=profile.getString("FreeAdsLimit");
				String AddedAdsLimits=profile.getString("AddedAdsLimits");
				String TotalAdsLimit=profile.getString("TotalAdsLimit");
				String postedAds=profile.getString("postedAds");
				
				text1.setText(getResources().getString(R.string.text1).replace("$", FreeAdsLimit));
				text2.setText(getResources().getString(R.string.text2).replace("$", AddedAdsLimits));
				text3.setText(getResources().getString(R.string.text3).replace("$", postedAds));
				text4.setText(getResources().getString(R.string.text4).replace("$", TotalAdsLimit));
				
				JSONObject support1  = resp.getJSONObject("Support");
				// isNull is true both for a missing key and for a JSON null; in either case the
				// support text keeps its layout value.
				if(!support1.isNull("MobileNumbers")) {
					JSONArray MobileNumbers=support1.getJSONArray("MobileNumbers");
					String sup=getResources().getString(R.string.supportMsg);
					// Each number is appended on its own line after the message; two numbers A and
					// B give "message\nA\nB".
					for(int i=0;i<MobileNumbers.length();i++){
						sup+="\n"+MobileNumbers.getString(i);
					}
					
					support.setText(sup);
				}
			
			}else{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
			}
			
			
		} catch (Exception e) {	
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		}
		
	}
	
	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when a default network exists and reports itself both available and connected.
		// A null network info stops the check before the later calls.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * The View parameter gives these methods the signature a layout's android:onClick handler
	 * needs.
	 */
	public void Back(View v){
		onBackPressed();
	}
	
	public void Home(View v) {

		Intent intent = new Intent(this, MenuActivity.class);
		// With CLEAR_TOP, an existing MenuActivity in the task is brought forward and the
		// activities above it are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		
		// Only the deactivate button has a case here; clicks from any other registered view fall
		// through and do nothing.
		switch(v.getId()){
		
			
		case R.id.deactive:
			Logout();
			break;
	
		}
		
	}

	void Logout() {

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(getResources().getString(R.string.deactivate));
		dialog.setMessage(getResources().getString(R.string.deactivateMSG));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirmation is closed first, and then the request starts with its own
				// progress dialog.
				dialog.cancel();
				
				
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				
				mobilenumber=sharedPreferences.getString("mobilenumber", "");
				userid=sharedPreferences.getString("userid", "");
				deviceudidid=sharedPreferences.getString("deviceudidid", "");
				// userdeviceid is read only here, because only the DeactivateUser request sends
				// it.
				userdeviceid=sharedPreferences.getString("userdeviceid", "");
				
				
				DeactiveMobileTask d = new DeactiveMobileTask(UUID,mobilenumber, userid, deviceudidid,userdeviceid);
				d.execute();
				
			}
		});
		
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Unlike uc.ShowErrorDialog, this dialog cannot be dismissed with Back. Its only button opens
	 * MenuActivity with CLEAR_TOP. It is used after a successful deactivation.
	 */
	public void ShowErrorDialog(String message, final Context context) {

		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(message);
		// The two-argument setButton sets the dialog's first button, which plays the positive
		// role.
		ad.setButton(context.getResources().getString(R.string.ok),	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(context, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				
				dialog.dismiss();
			}
		});
		ad.show();
	}

	
	/**
	 * Loads the profile in the background; its response is passed unchanged to setData on the UI
	 * thread.
	 */
	private class GetProfileTask extends AsyncTask<String, Void,String> {

		Dialog dialog = null;
		String UUID,mobilenumber,userid,deviceudidid;
		

		public GetProfileTask(String UUID, String mobilenumber, String userid,
				String deviceudidid) {
			super();
			this.UUID = UUID;
			this.mobilenumber = mobilenumber;
			this.userid = userid;
			this.deviceudidid = deviceudidid;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String body = String.format("{'userid':'%s','mobilenumber':'%s','deviceid':'%s','app':{'username':'%s','password':'%s',"
							+"'appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							userid,mobilenumber,deviceudidid,gs.username, gs.password, 
							gs.appos, gs.appversion,UUID);
			
			result = uc.postService(gs.URL + "GetProfileInfo", body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// On failure the error dialog is shown and then the progress dialog is hidden. On
			// success the progress dialog is hidden before the views are filled.
			if (result.startsWith("ERROR")) {
				
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				uc.hideDialog(dialog); 	

			} else {
				
				uc.hideDialog(dialog); 	
				setData(result);
				
			}

		}
	}
	
	private class DeactiveMobileTask extends AsyncTask<String, Void, String> {
		
		Dialog dialog = null;
		String UUID,mobilenumber,userid,deviceudidid,userdeviceid;

		public DeactiveMobileTask(String UUID, String mobilenumber,
				String userid, String deviceudidid, String userdeviceid) {
			super();
			this.UUID = UUID;
			this.mobilenumber = mobilenumber;
			this.userid = userid;
			this.deviceudidid = deviceudidid;
			this.userdeviceid = userdeviceid;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context); 
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Unlike the profile request, this body also carries the userdeviceid read in Logout.
			String body = String
					.format("{'mobilenumber':'%s','userid':'%s','userdeviceid':'%s','deviceid':'%s',"
							+ "'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							mobilenumber, userid, userdeviceid,deviceudidid,

							gs.username, gs.password, gs.appos,
							gs.appversion, UUID);

			result = uc.postService(gs.URL + "DeactivateUser", body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			uc.hideDialog(dialog);
			
			if (result.startsWith("ERROR")) {
				
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				
			} else {
				try {

					JSONObject resp = new JSONObject(result);

					JSONObject status=resp.getJSONObject("StatusInfo");
					// Only a Status of "1" changes anything. Parse errors land in the catch below.
					if(status.getString("Status").equals("1")){
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						
						SharedPreferences.Editor edit=sharedPreferences.edit();
						// The keys are overwritten with "" rather than removed, so later
						// getString(key, "") calls read them the same as keys never stored.
						edit.putString("mobilenumber", "");
						edit.putString("username", "");
						edit.putString("userid", "");
						edit.putString("userdeviceid", "");
						edit.putString("otpid", "");
						edit.putString("description", "");
						edit.putString("deviceudidid","");
						edit.putString("isverified", "");
						edit.putString("Register", "");
						edit.putString("Activation", "");
						
						// commit writes synchronously, so the cleared values are saved before the
						// confirmation dialog appears.
						edit.commit();
						
						// This calls the activity's own ShowErrorDialog, not uc's, so pressing OK
						// leads back to MenuActivity.
						ShowErrorDialog(getResources().getString(R.string.successfullyDeactivated), context);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				}
			}

		}
	}
}
