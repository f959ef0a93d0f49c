/*
 * Shows the fourth level of a category tree in the same way as the third-level screen. onCreate
 * reads three parent IDs, the classified type and a row index from the intent. initiate titles the
 * screen from gs.cat3 and requests GetCategories for level 4, sending CategoryID3. The reply fills
 * gs.ad4 for a rotating banner pager and gs.cat4 for the list. A click opens CategoriesActivity5
 * or the classified listing, forwarding all four IDs.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.AdCategoryModel;
import com.dalbemex.entities.CategoriesModel;
import com.dalbemex.utility.CategoryAdPagerAdapter;
import com.dalbemex.utility.CategoryListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity4 extends Activity{
	
	/**
	 * Assigned in initiate only when online; setData relies on it being set before any reply is
	 * parsed.
	 */
	TextView count;
	String categoryCount = "";
	JSONObject response;
	String CategoryID1, CategoryID2, CategoryID3,ClassifiedType,UUID;
	String lang = "en";
	UtilityClass uc;
	Context context;
	GlobalState gs;
	Locale current;
	ViewPager viewPager;
	/**
	 * Starts as the clicked row index from the previous screen (used for the title) and is reused
	 * as the banner page after setAd sets it to 0.
	 */
	int position;
	
	/**
	 * Bound to the main thread's looper because the activity is constructed there, so the banner
	 * runnable can update the pager directly.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.category_screen);
		
		//LANGUAGE
		current = getResources().getConfiguration().locale;
		// A device language of "en" selects CategoryName; every other code selects CategoryNameAr.
		lang = current.getLanguage();
		
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		context = this;
		
		Bundle bundle = getIntent().getExtras();
		// A missing extra becomes the string "null" through String.valueOf, not a null reference.
		CategoryID1 = String.valueOf(bundle.getString("CategoryID1"));
		CategoryID2 = String.valueOf(bundle.getString("CategoryID2"));
		CategoryID3 = String.valueOf(bundle.getString("CategoryID3"));
		ClassifiedType = String.valueOf(bundle.getString("ClassifiedType"));
		// Defaults to 0 when the extra is absent.
		position = bundle.getInt("Position");
		
		//GET CATEGORIES
		initiate();
	}
	
	// -----------------INITIATE FUNCTION-----------------
	public void initiate()
	{	
		// With no connection, only the error dialog appears and the rest of the screen stays
		// empty.
		if(!checkInternetConnection())
		{
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection), context);
		}
		else
		{
			count = (TextView) findViewById(R.id.count);
			
			TextView title = (TextView) findViewById(R.id.title);
			if(!lang.equals("en"))
			{
				// Relies on gs.cat3 still holding the previous level's rows, since position
				// indexes that list.
				title.setText(gs.cat3.get(position).CategoryNameAr);
			}
			else
			{
				title.setText(gs.cat3.get(position).CategoryName);
			}
			
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			UUID = teleman.getDeviceId();
			
			// Only the level-3 ID is sent; the earlier IDs are carried only for forwarding.
			GetCategoriesTask task = new GetCategoriesTask(UUID,CategoryID3, ClassifiedType);
			task.execute();
		}
	}
	
	// -----------------SET DATA FUNCTION-----------------
	public void setData(String response)
	{
		// The banners are cleared here and gs.cat4 in onPostExecute, so each successful reply
		// replaces both lists rather than adding to them.
		gs.ad4.clear();
		 
		try {

			JSONObject json = new JSONObject(response);

			String Status = json.getJSONObject("StatusInfo").getString("Status");

			// A status other than "1" leads only to the error dialog; no list adapter is set.
			if (Status.equals("1")) {

				JSONObject Response = json.getJSONObject("Response");

				JSONArray Banners = Response.getJSONArray("Banners");
				
				for (int i = 0; i < Banners.length(); i++) {

					JSONObject temp = Banners.getJSONObject(i);

					AdCategoryModel ad = new AdCategoryModel();

					ad.ImageURL = temp.getString("ImageURL");
					ad.RedirectURL = temp.getString("RedirectURL");

					gs.ad4.add(ad);
					
				}
				
				// The pager starts before the categories are read, so a parse failure after this
				// point still leaves the banners rotating behind the error dialog.
				setAd();
				
				categoryCount = Response.getString("ClassifiedsCount");
				count.setText(getResources().getString(R.string.count) + " " + categoryCount);

				JSONArray Categories = Response.getJSONArray("Categories");

				for (int i = 0; i < Categories.length(); i++) {

					CategoriesModel cat = new CategoriesModel();

					JSONObject temp = Categories.getJSONObject(i);

					cat.CategoryName = temp.getString("CategoryName");
					cat.CategoryNameAr = temp.getString("CategoryNameAr");
					cat.CategoryDesc = temp.getString("CategoryDesc");
					cat.CategoryDescAr = temp.getString("CategoryDescAr");
					cat.CategoryID = temp.getString("CategoryID");
					cat.isNextLevel = temp.getString("isNextLevel");
					cat.CategoryType = temp.getString("CategoryType");
					cat.ImageLoc = temp.getString("ImageLoc");
					
					gs.cat4.add(cat);

				}
				
				final ListView list = (ListView) findViewById(R.id.list);
				// The adapter shares the gs.cat4 list, keeping row indexes aligned with the click
				// handler's lookups.
				list.setAdapter(new CategoryListAdapter(getApplicationContext(), R.layout.categories_item, gs.cat4));
				list.setOnItemClickListener(clicked);
			} else {
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		}
	}
	
	// -----------------CLICK LISTENER FOR LIST VIEW-----------------
		AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {
	    	// The parameter position hides the field here; it is the tapped row.
	    	public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {
	    		
	    		// Only the exact string "true" opens the next level; anything else opens the
	    		// listing.
	    		if(gs.cat4.get(position).isNextLevel.equals("true"))
				{
					Intent intent = new Intent(context, CategoriesActivity5.class);
					intent.putExtra("CategoryID1", CategoryID1);
					intent.putExtra("CategoryID2", CategoryID2);
					intent.putExtra("CategoryID3", CategoryID3);
					intent.putExtra("CategoryID4", gs.cat4.get(position).CategoryID);
					intent.putExtra("ClassifiedType", ClassifiedType);
					// CategoriesActivity5 is expected to use this index to title itself from
					// gs.cat4.
					intent.putExtra("Position", position);
					startActivity(intent);
				}
				else
				{
					
					Intent intent = new Intent(context, ClassifiedActivity.class);
					intent.putExtra("CategoryType", gs.cat4.get(position).CategoryType);
					intent.putExtra("CategoryID1", CategoryID1);
					intent.putExtra("CategoryID2", CategoryID2);
					intent.putExtra("CategoryID3", CategoryID3);
					intent.putExtra("CategoryID4", gs.cat4.get(position).CategoryID);
					// The unreached fifth level is sent as an empty string.
					intent.putExtra("CategoryID5", "");
					
					if(lang.equals("en"))
					{
						intent.putExtra("Title", gs.cat4.get(position).CategoryName);
					}
					else
					{
						intent.putExtra("Title", gs.cat4.get(position).CategoryNameAr);
					}
					startActivity(intent);
				}
	    	}
		};
		
		// ------------------------- AD -------------------------
		
		// Advances the ad pager every 2 seconds
		private Runnable runnable = new Runnable() {
			
			@Override
			public void run() {

				// With 2 banners starting at 0 the pages go 1, then 0: position wraps at the last
				// page.
				if(position >= gs.ad4.size()-1)
				{
					position =0;
				}
				else
				{
					position ++;
				}
				viewPager.setCurrentItem(position, true);
				// Schedules the next step 2000 ms later; the loop stops only when onDestroy
				// removes the callback.
				handler.postDelayed(runnable,2000);
			}
		};
		
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Removing the callback ends the self-reposting loop; otherwise it would outlive the
			// activity.
			handler.removeCallbacks(runnable);
		}
		
		void setAd()
		{
			viewPager = (ViewPager) findViewById(R.id.ad);
	        viewPager.setOffscreenPageLimit(1);

			final CategoryAdPagerAdapter adapter = new CategoryAdPagerAdapter(context, gs.ad4);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);
			// Discards the row index from the intent, which was only needed for the title already
			// shown.
			position = 0;
			
			// Runs at once on the calling thread, so the pager moves to its first step immediately
			// and the 2 s delay applies only after that.
			runnable.run();
		}

	// ------------------------- CHECK INTERNET CONNECTION FUNCTION -------------------------
		
		public boolean checkInternetConnection()
		{	
			ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
		    // Returns false when there is no active network; otherwise it requires the network to
		    // be both available and connected.
		    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		}
		
		// ------------------------- ONCLICK FOR BACK BUTTON FUNCTION -------------------------
		public void Back(View v)
		{	
			onBackPressed();
		}

		// ------------------------- ONCLICK FOR HOME BUTTON FUNCTION -------------------------
		public void Home(View v)
		{
			Intent intent = new Intent(this, MenuActivity.class);
			// Finishes every activity stacked above an existing MenuActivity, including this
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		// --------------------------------------- GET CATEGORIES ------------------------------------------

		private class GetCategoriesTask extends AsyncTask<String, Void, String> {

		    /**
		     * Shown before the request starts and hidden after it ends, on the UI thread both
		     * times.
		     */
		    Dialog dialog = null;
		    String CategoryID,ClassifiedType,UUID;

		    public GetCategoriesTask(String UUID,String CategoryID, String ClassifiedType) {
				this.UUID = UUID;
				this.CategoryID = CategoryID;
				this.ClassifiedType = ClassifiedType;
			}

			@Override
		    protected void onPreExecute() {
		        dialog = uc.showDialog(context);
		    }

		    @Override
		    protected String doInBackground(String... params) {
		    	
	            // Identical to the level-3 body except that categorytype is 4; categoryid is
	            // inserted unquoted.
	            String data = String.format("{'classifiedstype':'%s','categorytype':4,'categoryid':%s,'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}", ClassifiedType, CategoryID, gs.username,gs.password, gs.appos, gs.appversion, UUID);

		    	String Response = uc.postService(gs.URL + "GetCategories", data);
		    	
		        return Response;
		    }

		    @Override
		    protected void onPostExecute(String Response) {
		        
		    	// Hidden before the reply is checked, so the dialog also goes away on failure.
		    	uc.hideDialog(dialog);

		        if (Response.startsWith("ERROR")) {
					uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				} else {
					// Cleared only on this path, so an "ERROR" reply leaves the previous rows in
					// gs.cat4.
					gs.cat4.clear();
					setData(Response);
				}
		    }
		}	
}
