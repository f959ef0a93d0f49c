/*
 * Shows the main menu with a swipeable ad banner and buttons that open the app's other screens.
 * onCreate reads the device id and the stored mobile number and user id. It then either fills the
 * pager from ads already held in gs.allAds, or starts GetAdsTask, whose onPostExecute parses the
 * GetAds reply into that list and calls setData. Screens that need an account check the Activation
 * preference and send users without it to RegisterActivity. The language label flips the app
 * between English and Arabic and recreates this screen.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dalbemex.entities.AdsModel;
import com.dalbemex.utility.AdsPagerAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends Activity implements View.OnClickListener {
	Context context;
	GlobalState gs;
	UtilityClass uc;
	/**
	 * Language code of the locale in effect when onCreate ran; Lang and the error text choice in
	 * GetAdsTask both branch on whether it equals "en".
	 */
	String lang="en";
	String UUID;
	TextView profile,language;
	Locale current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_screen);
		current = getResources().getConfiguration().locale;
        lang=current.getLanguage();
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context=this;
		
		profile=(TextView)findViewById(R.id.profile);
		profile.setOnClickListener(this);
		language=(TextView)findViewById(R.id.language);
		language.setOnClickListener(this);
		
		TelephonyManager teleman = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent to the server as deviceudid with the ads request.
		UUID = teleman.getDeviceId();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		
		String mobilenumber=sharedPreferences.getString("mobilenumber","");
		String uid=sharedPreferences.getString("userid", "");
		// The ad list lives in shared state, so once filled it is reused by later menu screens
		// without another request; GetAdsTask clears it on each reply, so a failed fetch leaves it
		// empty and the next onCreate tries again.
		if(gs.allAds.size()<=0){
		GetAdsTask g = new GetAdsTask(mobilenumber,uid,UUID);
		g.execute();
		}
		else
		{
			setData();
		}
	}
	
	/**
	 * Binds the pager to gs.allAds and attaches the dot indicator to the pager; it is called only
	 * once the list holds the ads, from onCreate or after a successful fetch.
	 */
	void setData(){
		ViewPager viewPager = (ViewPager) findViewById(R.id.ads);
		  // Keeps one page on each side of the current one loaded.
		  viewPager.setOffscreenPageLimit(1);
		  AdsPagerAdapter adapter = new AdsPagerAdapter(context,gs.allAds);
		  viewPager.setAdapter(adapter);
		  viewPager.setCurrentItem(0);

		  CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		  indicator.setViewPager(viewPager);
		  
	
	}
	
	public void Categories(View v) {
		Intent mIntent = new Intent(this, CategoriesActivity1.class);
		startActivity(mIntent);
	}
	/**
	 * Opens favourites only when the Activation preference is "1"; a missing preference reads as
	 * "" and also leads to registration.
	 */
	public void Favourites(View v) {
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String activation= sharedPreferences.getString("Activation","");
		if(activation.equals("1"))
		{
			Intent mIntent = new Intent(this, FavouritesActivity.class);
			startActivity(mIntent);	
		}
		else
		{
		Intent mIntent = new Intent(this, RegisterActivity.class);
		startActivity(mIntent);
		}
	}
	public void Search(View v) {
		Intent mIntent = new Intent(this, SearchActivity.class);
		startActivity(mIntent);
	}
	/**
	 * Same Activation gate as Favourites, leading to PostAdActivity.
	 */
	public void PostAds(View v) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String activation= sharedPreferences.getString("Activation","");
		if(activation.equals("1"))
		{
			Intent mIntent = new Intent(this, PostAdActivity.class);
			startActivity(mIntent);	
		}
		else
		{
		Intent mIntent = new Intent(this, RegisterActivity.class);
		startActivity(mIntent);
		}
	}
	
	/**
	 * Same Activation gate as Favourites, leading to MyAdsActivity.
	 */
	public void MyAds(View v) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String activation= sharedPreferences.getString("Activation","");
		if(activation.equals("1"))
		{
			Intent mIntent = new Intent(this, MyAdsActivity.class);
			startActivity(mIntent);	
		}
		else
		{
		Intent mIntent = new Intent(this, RegisterActivity.class);
		startActivity(mIntent);
		}
	}
	
	public void Offers(View v) {
	}
		public void Store(View v) {
			Intent intent = new Intent(this, StoreActivity.class);
			startActivity(intent);
	}
	public void Back(View v) {
		onBackPressed();
		
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MenuActivity in the task and closes the
	 * activities above it, instead of stacking another menu on top.
	 */
	public void Home(View v) {
		Intent mIntent = new Intent(this, MenuActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.language:
				Lang();
				break;
			// Profile uses the same Activation gate as Favourites.
			case R.id.profile:
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String activation= sharedPreferences.getString("Activation","");
				if(activation.equals("1"))
				{
					Intent intent = new Intent(this, ProfileActivity.class);
					startActivity(intent);
				}
				else
				{
				Intent mIntent = new Intent(this, RegisterActivity.class);
				startActivity(mIntent);
				}
				break;
		}
	}
	/**
	 * Toggles on lang: "en" switches to "ar", and any other code, for example "fr", switches to
	 * "en". A fresh MenuActivity is started and this one finished so the layout is inflated again
	 * under the new locale.
	 */
	void Lang()
    {
		if(lang.equals("en"))
    	{		
		 			setLanguage(context, "ar");	
		 			Intent mainIntent = new Intent(this, MenuActivity.class);
					startActivity(mainIntent);
    	}
    	else
    	{		
					setLanguage(context, "en");	
					Intent mainIntent = new Intent(this, MenuActivity.class);
					startActivity(mainIntent);
    	}
				   	
		finish();
    }
	
	/**
	 * Saves the choice under the Language preference, which MyAdsActivity reads, and changes the
	 * locale of the given context's resources so strings loaded afterwards come from the matching
	 * resource set.
	 */
	public static void setLanguage(Context context, String languageToLoad)
    {
		   SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Language", languageToLoad);
			// commit writes the preference synchronously before the locale is changed.
			editor.commit();
		
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(languageToLoad);
        res.updateConfiguration(conf, dm);
    }

	
	/**
	 * Fetches the ads on a background thread while a progress dialog shows; the three constructor
	 * values are sent along with the app credentials held in gs.
	 */
	private class GetAdsTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		String mobilenumber,customerid,deviceudid;

		public GetAdsTask(String mobilenumber,String customerid,String deviceudid) {
			this.mobilenumber = mobilenumber;
			this.customerid=customerid;
			this.deviceudid=deviceudid;
			
		}

		@Override
		protected void onPreExecute() {
			dialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
		
			// Values fill the single-quoted template in order; customerid carries the stored user
			// id.
			String body = String
					.format("{'mobilenumber': '%s','customerid':'%s','app': {'username': '%s','password': '%s','appos': '%s','appversion': '%s','deviceudid': '%s'}}",
							mobilenumber,customerid,gs.username, gs.password, gs.appos,
							gs.appversion, deviceudid);

			
			String recent = uc.postService(gs.URL + "GetAds", body);

			return recent;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String r) {
			uc.hideDialog(dialog);
			gs.allAds.clear();
			// A reply starting with "ERROR" is treated as a failed request and gets the generic
			// message.
			if (r.startsWith("ERROR")) {
				uc.ShowErrorDialog(
						getResources().getString(R.string.someProblemOccured),context);

			} else {
				try {
					JSONObject result=new JSONObject(r);
					JSONObject StatusInfo=result.getJSONObject("StatusInfo");
					// Only Status "1" carries an ad list; any other status shows the server's own
					// description, the Arabic one whenever lang is not "en".
					if(StatusInfo.getString("Status").equals("1"))
					{
						JSONArray Ads=result.getJSONObject("AdsResponse").getJSONArray("Ads");
						for (int i = 0; i < Ads.length(); i++) {
							JSONObject temp=Ads.getJSONObject(i);
							AdsModel ad=new AdsModel();
							 // Every field read here must be present in each ad; a missing one
							 // throws to the catch below, leaving the ads read so far in gs.allAds
							 // and skipping setData.
							 ad.AdID=temp.getString("AdID");
							 ad.Code=temp.getString("Code");
							 ad.ImageURL=temp.getString("ImageURL");
							 ad.RedirectLink=temp.getString("RedirectLink");
							 ad.CreatedDate=temp.getString("CreatedDate");
							 ad.Status=temp.getString("Status");
							 ad.PhoneNumber=temp.getString("PhoneNumber");
							 ad.EmailID=temp.getString("EmailID");
							 ad.Priority=temp.getString("Priority");
							gs.allAds.add(ad);
						}
						setData();
							
					}
					else
					{
						if(lang.equals("en"))
					    	{		
							uc.ShowErrorDialog(StatusInfo.getString("StatusDescription"),context);
					    	}
					    	else
					    	{		
					    	uc.ShowErrorDialog(StatusInfo.getString("StatusDescriptionAr"),context);
					    	}
					}
					
					} catch (Exception e) {
						e.printStackTrace();
						uc.ShowErrorDialog(getResources()
								.getString(R.string.someProblemOccured),context);
					}
			}
		}
	}
}
