/*
 * Shows one page at a time of classifieds for the category passed in the intent extras, above a
 * banner pager that advances by itself. onCreate reads the extras, empties the shared list in
 * GlobalState and calls initiate, which starts GetClassifiedsTask for the first page. setData
 * parses that reply into gs.adclassified and gs.classifiedDetail, starts the banner rotation and
 * builds the list. When the list is scrolled to its last row, GetNextClassifiedsTask sends the
 * same request model, now pointing after the last item. It appends the reply to
 * gs.classifiedDetail and rebuilds the list.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.AdCategoryModel;
import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.entities.GetClassifiedModel;
import com.dalbemex.utility.CategoryAdPagerAdapter;
import com.dalbemex.utility.ClassifiedListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifiedActivity extends Activity 
{
	Context context ;	
	UtilityClass uc ;	
	GlobalState gs ;
	/**
	 * Filled from the intent extras in onCreate; a missing extra becomes the text "null", because
	 * String.valueOf receives a null String through its Object overload.
	 */
	String CategoryType,CategoryID1,CategoryID2,CategoryID3,CategoryID4,CategoryID5,Title;
	ViewPager viewPager ;
	/**
	 * Request model shared by both tasks; the next-page path changes its classifiedid and
	 * isfirstid in place, so later requests keep that cursor.
	 */
	GetClassifiedModel g ;
	JSONObject response ;
	String Language ="" ; 
	ListView list ;	
	TextView count ;
	/**
	 * Index of the banner currently shown, advanced by runnable.
	 */
	int position ;
	/**
	 * Guards against overlapping page loads. It is false while a next-page request is running and
	 * set back to true when that request returns.
	 */
	boolean scrollState = true ; 
	ClassifiedListAdapter cfla ;
	String categoryCount = "";
	String UUID ;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.classified_screen);
		Language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Language", "en");		
		uc = new UtilityClass();	
		gs = GlobalState.GetGlobalState(); 
		context = this ;
		Bundle bundle = getIntent().getExtras();
		CategoryType = String.valueOf(bundle.getString("CategoryType"));
		CategoryID1 = String.valueOf(bundle.getString("CategoryID1"));
		CategoryID2 = String.valueOf(bundle.getString("CategoryID2"));
		CategoryID3 = String.valueOf(bundle.getString("CategoryID3"));
		CategoryID4 = String.valueOf(bundle.getString("CategoryID4"));
		CategoryID5 = String.valueOf(bundle.getString("CategoryID5"));		
		Title = String.valueOf(bundle.getString("Title"));	
		// Emptied before any request so rows left by an earlier visit to this screen are not shown
		// while the first page loads.
		gs.classifieds.clear();
		initiate();
	}
	
	public void initiate() 
	{
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(Title);		
		count = (TextView) findViewById(R.id.count);		
		TelephonyManager teleman = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Sent as deviceudid in every request body built by the two tasks.
		UUID = teleman.getDeviceId();
		list = (ListView) findViewById(R.id.list);
		
		// Without a connection only an error dialog is shown and no request is made; nothing
		// retries later.
		if(!checkInternetConnection())
		{
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection),context);
		}
		else
		{							
			g = new GetClassifiedModel();
			// The category type sent to the server comes from GlobalState, not from the
			// CategoryType extra read in onCreate.
			g.CategoryType = gs.classifiedType;
			g.category1id = CategoryID1;
			g.category2id = CategoryID2;
			g.category3id = CategoryID3;
			g.category4id = CategoryID4;
			g.category5id = CategoryID5;
			g.cityid = gs.cityid;
			// Classified id "0" with isfirstid "1" requests the first page; the scroll listener
			// later switches these to a real id and "0".
			g.classifiedid = "0";
			g.isfirstid = "1";	
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			g.mobileNumber = sharedPreferences.getString("mobilenumber","");
			g.customerid = sharedPreferences.getString("userid","");
			GetClassifiedsTask l   =  new GetClassifiedsTask(g); 
			l.execute();
		}
	}
		
	public void setData(String json)
	{
		try
		{
			// gs.classifiedDetail is replaced, not appended to, because this path handles only the
			// first page.
			gs.classifiedDetail.clear();
			JSONObject result = new JSONObject(json);
		
			JSONObject StatusInfo = result.getJSONObject("StatusInfo");
			
			// Only status "1" is treated as success; any other value shows the generic error
			// dialog and leaves the list empty.
			if(StatusInfo.getString("Status").equals("1"))
			{					
				JSONObject Response = result.getJSONObject("ClassifiedsResponse");					
				JSONArray Banners = Response.getJSONArray("Banners");
				gs.adclassified.clear();
				for(int i=0;i<Banners.length() ; i++ )
				{				
					JSONObject temp = Banners.getJSONObject(i);
					AdCategoryModel ad = new AdCategoryModel();
					ad.ImageURL = temp.getString("ImageURL"); 
					ad.RedirectURL = temp.getString("RedirectURL");					
					gs.adclassified.add(ad);
				}					
				// The banner pager is set up before the count and list, so banners appear even if
				// a later classified field fails to parse.
				setAd();
				categoryCount = Response.getString("ClassifiedsCount");					
				count.setText(getResources().getString(R.string.count) + " " + categoryCount);				
				JSONArray Classifieds = Response.getJSONArray("Classifieds");
				
				for(int i=0;i<Classifieds.length() ; i++ )
				{				
					ClassifiedDetailModel cat = new ClassifiedDetailModel();
					
					JSONObject temp = Classifieds.getJSONObject(i);
					
					cat.Price = temp.getString("Price"); 
					cat.Title = temp.getString("Title");
					cat.Description = temp.getString("Description");
					cat.PostedDate = temp.getString("PostedDate");
					cat.isFav = temp.getString("isFav");
					cat.Views = temp.getString("Views");
					cat.ClassifiedID = temp.getString("ClassifiedID");
					cat.CategoryType = temp.getString("CategoryType");
					
					// City may be JSON null; in that case the model's city fields are left unset.
					if(!temp.isNull("City"))
					{
						JSONObject temp1 = temp.getJSONObject("City");
						cat.CityID = temp1.getString("CityID");
						cat.CityName = temp1.getString("CityName");
						cat.CityNameAr = temp1.getString("CityNameAr");
					}
					
					JSONObject PostedUser = temp.getJSONObject("PostedUser");
					cat.Name  = PostedUser.getString("Name");
					cat.Email = PostedUser.getString("Email");
					cat.MobileNo = PostedUser.getString("MobileNo");					
					
					JSONArray images = temp.getJSONArray("ClassifiedImages");						
							
					for(int j=0;j<images.length();j++)
					{
						JSONObject temp1 = images.getJSONObject(j);
						String tempimage = temp1.getString("Image");
						cat.Images.add(tempimage);
					}						
										
					// Each classified is added only after all of its fields and images parse.
					gs.classifiedDetail.add(cat);					
				}				
				setList();				
			}
			else
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
			}
		}
		catch (Exception e) 
		{
			// A missing key anywhere throws here. Rows parsed before the failure stay in
			// gs.classifiedDetail, but setList is not reached, so they are not shown.
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
		}
	}
	
	/**
	 * Runs on the main thread; runnable reschedules itself every 2000 ms until onDestroy removes
	 * it.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable()
	{		
		public void run() 
		{
			// The position runs from 0 up to the last page and then wraps. With 3 banners the
			// ticks go 1, 2, 0.
			if(position >= gs.adclassified.size()-1)
			{
				position = 0 ;
			}
			else
			{
				++position ;
			}
			viewPager.setCurrentItem(position,true);
			handler.postDelayed(runnable,2000);					    
	    }
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Builds the pager from gs.adclassified and starts rotation by calling runnable directly. The
	 * first move happens at once: from index 0 to 1 when there are two or more banners.
	 */
	void setAd() 
	{			
		viewPager = (ViewPager)findViewById(R.id.ad);  		
		// Keeps one page on each side of the current banner loaded.
		viewPager.setOffscreenPageLimit(1);	
		CategoryAdPagerAdapter adapter = new CategoryAdPagerAdapter(context, gs.adclassified);  		
		viewPager.setAdapter(adapter);  		
		viewPager.setCurrentItem(0);
		runnable.run(); 		
	}
	
	/**
	 * Passes only the tapped row index to ClassifiedDetailsActivity.
	 */
	AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position1, long id) 
		{							
			Intent intent = new Intent(context,ClassifiedDetailsActivity.class);			
			intent.putExtra("Position", position1);
			startActivity(intent);
		}
	 };
	 
	 void setList()
	 {
		 // The last visible row is taken from the old adapter before it is replaced, so the
		 // rebuilt list can be scrolled back to it at the end. For example, if row 19 of 20 was
		 // last visible, then after a page is appended row 19 is placed at the top.
		 int position = list.getLastVisiblePosition();		 
		 cfla = new ClassifiedListAdapter(getApplicationContext(), R.layout.categories_item, gs.classifiedDetail);
		 list.setAdapter(cfla);
		 list.setOnScrollListener(new AbsListView.OnScrollListener()
		 {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollstate) 
			{				
				int currentLastVisibleItem = view.getLastVisiblePosition();
				Log.i("Scroll", String.valueOf(currentLastVisibleItem) + ":" + String.valueOf(gs.classifiedDetail.size()));
				// Loads the next page only when the last row is visible, no page load is running,
				// and scrolling has stopped (state 0 is idle). For example, with 20 rows the
				// trigger is last visible position 19.
				if(gs.classifiedDetail.size()-1 == currentLastVisibleItem && scrollState && scrollstate == 0)
				{						
					scrollState = false;						
					// The last row's ClassifiedID is the cursor; the server is asked for items
					// after it.
					g.classifiedid = gs.classifiedDetail.get(currentLastVisibleItem).ClassifiedID ;
					g.isfirstid = "0";
					GetNextClassifiedsTask l   =  new GetNextClassifiedsTask(g); 
					l.execute();
				}
			}
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{}
		});
		 list.setSelectionFromTop(position, 0);		 
		 list.setOnItemClickListener(clicked);
		 
	 }
		
	/**
	 * First-page loader; it shows a blocking progress dialog while the request runs.
	 */
	private class GetClassifiedsTask extends AsyncTask<String, Void, String> 
	{
		Dialog dialog = null ;
		GetClassifiedModel gcm;
				
		public GetClassifiedsTask(GetClassifiedModel gcm)
		{
			this.gcm=gcm;
		}
		
		protected void onPreExecute()
		{
			 dialog = uc.showDialog(context);		 
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// The request is written as single-quoted JSON-like text. It holds the category
			// filters, city and user, the paging cursor, and the app credentials and device id.
			String body = String.format("{'categorytype': '%s','category1id': '%s','category2id': '%s','category3id': '%s','category4id': '%s','category5id': '%s','cityid':'%s','userid':'%s','classifiedid':'%s','isfirstid':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}", gcm.CategoryType,gcm.category1id,gcm.category2id,gcm.category3id,gcm.category4id,gcm.category5id,gcm.cityid,gcm.customerid,gcm.classifiedid,gcm.isfirstid,gs.username,gs.password,gs.appos,gs.appversion,UUID);			
			// postService returns the response text; onPostExecute treats a reply that starts with
			// ERROR as a failure.
			String recent = uc.postService(gs.URL + "GetClassifieds", body); 		
			return recent; 
		}
		
		@Override
		protected void onPostExecute(String text) 
		{		
			if(text.startsWith("ERROR")) 
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);
				// The dialog is hidden on both branches so it never stays on screen after the task
				// ends.
				uc.hideDialog(dialog);			
			}
			else
			{
				uc.hideDialog(dialog);
				// Cleared again here as well as in setData; both leave the list holding only the
				// first page.
				gs.classifiedDetail.clear();				
				setData(text);				
			}
		}
	}
	
	/**
	 * Next-page loader; it shows a loading footer under the list instead of a dialog, so the rows
	 * stay usable.
	 */
	private class GetNextClassifiedsTask extends AsyncTask<String, Void, String> 
	{
		Dialog dialog = null ;
		GetClassifiedModel gcm;
		View footer;		
		
		public GetNextClassifiedsTask(GetClassifiedModel gcm)
		{
			this.gcm=gcm;
		}
		
		protected void onPreExecute()
		{
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    footer = inflater.inflate(R.layout.loading, null);
		    list.addFooterView(footer);
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Same body as the first-page task; only gcm.classifiedid and gcm.isfirstid differ,
			// having been set by the scroll listener.
			String body = String.format("{'categorytype': '%s','category1id': '%s','category2id': '%s','category3id': '%s','category4id': '%s','category5id': '%s','cityid':'%s','userid':'%s','classifiedid':'%s','isfirstid':'%s','app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}", gcm.CategoryType,gcm.category1id,gcm.category2id,gcm.category3id,gcm.category4id,gcm.category5id,gcm.cityid,gcm.customerid,gcm.classifiedid,gcm.isfirstid,gs.username,gs.password,gs.appos,gs.appversion,UUID);			
			String recent = uc.postService(gs.URL + "GetClassifieds", body); 		
			return recent; 
		}
		
		@Override
		protected void onPostExecute(String text) 
		{		
			// The footer is removed before parsing, so it goes away even when the reply fails.
			list.removeFooterView(footer);
			// The flag is reset whatever the reply, so that after an ERROR reply scrolling to the
			// end again retries the page.
			scrollState = true;
			
			if(text.startsWith("ERROR")) 
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured),context);				
			}
			else
			{
				try
				{					
					JSONObject result = new JSONObject(text);
				
					JSONObject StatusInfo = result.getJSONObject("StatusInfo");
					
					// A status other than "1" is ignored without any message, and the list stays
					// as it was.
					if(StatusInfo.getString("Status").equals("1"))
					{	
						
						JSONArray Classifieds = result.getJSONObject("ClassifiedsResponse").getJSONArray("Classifieds");
						
						for(int i=0;i<Classifieds.length() ; i++ )
						{				
							ClassifiedDetailModel cat = new ClassifiedDetailModel();
							
							JSONObject temp = Classifieds.getJSONObject(i);
										
							cat.Price = temp.getString("Price");
							cat.Title = temp.getString("Title");
							cat.Description = temp.getString("Description");
							cat.PostedDate = temp.getString("PostedDate");
							cat.isFav = temp.getString("isFav");
							cat.Views = temp.getString("Views");
							cat.ClassifiedID = temp.getString("ClassifiedID");
							cat.CategoryType = temp.getString("CategoryType");
							
							if(!temp.isNull("City"))
							{
								JSONObject temp1 = temp.getJSONObject("City");
								cat.CityID = temp1.getString("CityID");
								cat.CityName = temp1.getString("CityName");
								cat.CityNameAr = temp1.getString("CityNameAr");
							}
							
							JSONObject PostedUser = temp.getJSONObject("PostedUser");
							cat.Name  = PostedUser.getString("Name");
							cat.Email = PostedUser.getString("Email");
							cat.MobileNo = PostedUser.getString("MobileNo");					
							
							JSONArray images = temp.getJSONArray("ClassifiedImages");						
									
							for(int j=0;j<images.length();j++)
							{
								JSONObject temp1 = images.getJSONObject(j);
								String tempimage = temp1.getString("Image");
								cat.Images.add(tempimage);
							}						
																							
							// Appended to the same list that holds the earlier pages; no check is
							// made for ids already present.
							gs.classifiedDetail.add(cat);
						}				
						// Rebuilds the adapter over the grown list and restores the scroll place
						// recorded at the start of setList.
						setList();							
					}	
				}			
				catch (Exception e) 
				{
					// Parse failures here are only logged. Rows added before the failure stay in
					// the list but are not shown until the next rebuild.
					e.printStackTrace();					
				}
			}
		}
	}
	
	//CHECKS INTERNET CONNECTION
	public boolean checkInternetConnection()
	{	  
		// Returns true only when there is an active network that is both available and connected;
		// with no active network, getActiveNetworkInfo is null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		  
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) 
		{		    
			return true;	    
		} 
		else 
		{
			return false;	    
		}
	}	
	
	public void Back(View v)
	{
		// Called from a view's click; acts the same as the system back key.
		onBackPressed();
	}
	
	public void Home(View v)
	{  
		Intent intent = new Intent(ClassifiedActivity.this,MenuActivity.class);
		// CLEAR_TOP goes back to an existing MenuActivity in the task and closes the activities
		// above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
