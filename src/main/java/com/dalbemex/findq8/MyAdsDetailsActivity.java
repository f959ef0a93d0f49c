/*
 * Shows one of the user's own classified ads, taken by index from the shared list in the global
 * state, and lets the user delete it. onCreate reads the index from the intent and calls setData,
 * which binds the image pager and the text fields. The delete icon opens a confirmation dialog
 * whose yes button starts DeleteAdTask. That task posts the request off the UI thread and, on a
 * status of "1", removes the same index from the shared list so that list matches the server
 * again.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.dalbemex.utility.ClassifiedDetailPagerAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

public class MyAdsDetailsActivity extends Activity implements View.OnClickListener{

	UtilityClass uc;
	GlobalState gs;
	Context context;
	ClassifiedDetailModel c;
	ImageView delete;
	TextView desc,price,date,mob,views;
	String Language;

	/**
	 * Index into gs.classifiedDetail, used both to read the ad here and later to remove it in
	 * DeleteAdTask.onPostExecute.
	 */
	int position;
	/**
	 * Device id from TelephonyManager; DeleteAdTask sends it as the deviceudid of the app block.
	 */
	String UUID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myads_detail);
		
		Language = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("Language", "en");
		uc = new UtilityClass();
		gs=GlobalState.GetGlobalState();
		context=this;
		
		// The launching intent must carry an int extra "Position" that is a valid index into
		// gs.classifiedDetail.
		position=getIntent().getExtras().getInt("Position");
		c=gs.classifiedDetail.get(position);
		
		setData();
		

		TelephonyManager teleman = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		UUID = teleman.getDeviceId();

	}

	private void setData() {

		TelephonyManager teleman = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		UUID = teleman.getDeviceId();

		ViewPager viewPager = (ViewPager) findViewById(R.id.ads);
		// Keeps one page on each side of the current image alive, so a swipe to a neighbouring
		// image does not rebuild it.
		viewPager.setOffscreenPageLimit(1);

		// One pager page per entry of c.Images, each inflated from classified_detail_item_tab.
		ClassifiedDetailPagerAdapter adapter = new ClassifiedDetailPagerAdapter(
				context, c.Images, R.layout.classified_detail_item_tab);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator draws a dot per adapter page and follows the pager's swipes.
		indicator.setViewPager(viewPager);

		delete=(ImageView)findViewById(R.id.delete);
		delete.setOnClickListener(this);
		
		desc = (TextView) findViewById(R.id.desc);
		date = (TextView) findViewById(R.id.date);
		mob = (TextView) findViewById(R.id.mob);
		views = (TextView) findViewById(R.id.views);
		price = (TextView) findViewById(R.id.price);

		date.setText(c.PostedDate);
		mob.setText(c.MobileNo);
		// Each field is a localized label, a space, then the raw value; for example, a label
		// "Views" and c.Views of 12 give "Views 12".
		views.setText(getResources().getString(R.string.views) + " " + c.Views);
		price.setText(getResources().getString(R.string.priceL) + " "	+ c.Price);
		desc.setText(getResources().getString(R.string.descriptionL) + " "	+ c.Description);

	}


	@Override
	public void onClick(View v) {
		
		// Only the delete icon registers this activity as its click listener, so there is a single
		// case.
		switch(v.getId()){
		
		case R.id.delete:

			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle(getResources().getString(R.string.delete));
			dialog.setMessage(getResources().getString(R.string.areYouSureDelete));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// Credentials are read at click time from the default SharedPreferences, with
					// "" for any key not yet stored.
					String mobileNumber = sharedPreferences.getString("mobilenumber", "");
					String userid= sharedPreferences.getString("userid", "");
					String deviceudidid= sharedPreferences.getString("deviceudidid", "");
					
					String classifiedID=c.ClassifiedID;
					String categorytype=c.CategoryType;
					
					
					// The final "0" fills the isdeleteall field; the ad itself is identified by
					// classifiedID and categorytype.
					DeleteAdTask d = new DeleteAdTask(userid, mobileNumber,deviceudidid,classifiedID,categorytype,"0");
					d.execute();
					
					dialog.cancel();
					
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.cancel();
					
				}
			});
			
			dialog.show();
			
			break;


		}
		
		
	}
	
	/**
	 * An inner, non-static class, so it reads the activity's uc, gs, context, UUID and position
	 * directly. Its steps are: a progress dialog in onPreExecute, the network call in
	 * doInBackground, and parsing of the result on the UI thread in onPostExecute.
	 */
	private class DeleteAdTask extends AsyncTask<String, Void, String> {
		
		Dialog dialog = null;
		String userid,mobilenumber,deviceid,classifiedID,categorytype,isdeleteall;

		public DeleteAdTask(String userid, String mobilenumber,String deviceid,String classifiedID,String categorytype,String isdeleteall) {
			super();
			this.userid = userid;
			this.mobilenumber = mobilenumber;
			this.deviceid = deviceid;
			this.classifiedID = classifiedID;
			this.categorytype = categorytype;
			this.isdeleteall=isdeleteall;
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context); 
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// The values are placed into single-quoted slots by String.format; the nested app
			// block carries the gs credentials and the activity's UUID.
			String body = String
					.format("{'userid':'%s','mobilenumber':'%s','deviceid':'%s','classifiedID':'%s','categorytype':'%s','isdeleteall':'%s',"
							+ "'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
							userid, mobilenumber,deviceid,classifiedID,categorytype,isdeleteall,

							gs.username, gs.password, gs.appos,
							gs.appversion, UUID);

			// The whole response text is returned; onPostExecute treats a result starting with
			// "ERROR" as a transport failure.
			result = uc.postService(gs.URL + "DeleteAds", body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			uc.hideDialog(dialog);
			Log.i("RESPONSE",result);
			
			// Failure results are not parsed; only the generic error dialog is shown.
			if (result.startsWith("ERROR")) {
				
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				
			} else {
				try {

					JSONObject resp = new JSONObject(result);

					JSONObject status=resp.getJSONObject("StatusInfo");
					// Only Status "1" counts as success. Any other value, or a missing key that
					// throws, ends in the generic error dialog.
					if(status.getString("Status").equals("1")){
						
						// Removing by the stored index updates the shared list that the ad was
						// read from in onCreate.
						gs.classifiedDetail.remove(position);
						uc.ShowErrorDialogFinish(getResources().getString(R.string.successfullyDeletedAd), context);
						 
					}else{
						uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);	
					}

				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				}
			}

		}
	}
}
