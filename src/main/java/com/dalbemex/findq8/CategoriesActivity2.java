/*
 * Shows the second level of the category tree under the parent chosen on the first screen. The
 * parent's ID, classified type and row index arrive as intent extras. The row index titles the
 * screen from gs.cat1. A background task then posts GetCategories with categorytype 2 and the
 * parent ID, and setData fills the shared lists gs.ad2 (banners) and gs.cat2 (rows). The position
 * field is reused, first as the parent row index and then as the banner index of the rotating
 * pager. Tapping a row opens CategoriesActivity3 for a deeper level or ClassifiedActivity with the
 * first two level IDs for a leaf.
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

public class CategoriesActivity2 extends Activity 
{
	Context context;
	UtilityClass uc;
	JSONObject response;
	GlobalState gs;
	TextView count;
	ViewPager viewPager;
	/**
	 * Parent category ID from the first screen; it is forwarded unchanged as CategoryID1 to every
	 * next screen.
	 */
	String CategoryID1;
	/**
	 * The parent's classified type, sent in the request and passed on to CategoriesActivity3.
	 */
	String ClassifiedType;
	String UUID;
	/**
	 * Starts as the parent's row index in gs.cat1; setAd later resets it to 0 for banner rotation.
	 */
	int position;
	String categoryCount="";
	String lang="en";
	Locale current;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_screen);
		current = getResources().getConfiguration().locale;
		lang = current.getLanguage();
		uc= new UtilityClass();
    	gs=GlobalState.GetGlobalState();
    	context=this;
    	    
    	Bundle bundle=getIntent().getExtras();
		// String.valueOf turns a missing extra into the text "null", and that text would then be
		// sent as the category ID.
		CategoryID1=String.valueOf(bundle.getString("CategoryID1"));
		ClassifiedType=String.valueOf(bundle.getString("ClassifiedType"));
		// getInt returns 0 when Position is absent, so the title would then come from the first
		// row of gs.cat1.
		position=bundle.getInt("Position");
		initiate();
	}
	
	public void initiate()
	{
		if(!checkInternetConnection())
		{
			// No request is sent, and the title also stays unset because it is filled only in the
			// else branch.
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection), context);

		}
		else
		{
			count=(TextView)findViewById(R.id.count);
			TextView title=(TextView)findViewById(R.id.title);
			// The title must be read here, before setAd's loop starts overwriting position. Every
			// language but "en" selects CategoryNameAr, as on the rows.
			if(!lang.equals("en"))
				title.setText(gs.cat1.get(position).CategoryNameAr);
			else
				title.setText(gs.cat1.get(position).CategoryName);
			
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// This ID is sent as deviceudid in the request body.
			UUID = teleman.getDeviceId();		
			GetCategoriesTask task=new GetCategoriesTask(UUID,CategoryID1,ClassifiedType);
			task.execute();
		}
	}
	
	public void setData(String json)
	{
		
		// Only banners are cleared here; gs.cat2 is cleared in onPostExecute before this call.
		gs.ad2.clear();
		try 
		{
			JSONObject result=new JSONObject(json);
			// Only status "1" counts as success. Any other status, or a missing key that makes a
			// getter throw, ends in the same error dialog.
			if(result.getJSONObject("StatusInfo").getString("Status").equals("1"))
			{
				JSONObject Response=result.getJSONObject("Response");
				JSONArray Banners=Response.getJSONArray("Banners");
				for(int i=0;i<Banners.length();i++)
				{
					
					JSONObject temp=Banners.getJSONObject(i);
					AdCategoryModel ad=new AdCategoryModel();
					ad.ImageURL=temp.getString("ImageURL");
					ad.RedirectURL=temp.getString("RedirectURL");
					gs.ad2.add(ad);
				}
				// Rotation starts before the rows are parsed, so it keeps running even if a later
				// row field is missing and the catch shows the error.
				setAd();
									
				categoryCount=Response.getString("ClassifiedsCount");
				count.setText(getResources().getString(R.string.count)+" "+categoryCount);
				JSONArray Categories=Response.getJSONArray("Categories");
				for(int i=0;i<Categories.length();i++)
				{
					CategoriesModel cat=new CategoriesModel();
					JSONObject temp=Categories.getJSONObject(i);
					cat.CategoryName=temp.getString("CategoryName");
					cat.CategoryNameAr=temp.getString("CategoryNameAr");
					cat.CategoryDesc=temp.getString("CategoryDesc");
					cat.CategoryDescAr=temp.getString("CategoryDescAr");
					cat.CategoryID=temp.getString("CategoryID");
					cat.isNextLevel=temp.getString("isNextLevel");
					cat.CategoryType=temp.getString("CategoryType");
					// ClassifiedType is not read at this level, so the model's field stays null;
					// forwarding uses this screen's own ClassifiedType instead.
					cat.ImageLoc=temp.getString("ImageLoc");
					
					// Appends to the shared gs.cat2, which the click listener indexes by the
					// tapped position.
					gs.cat2.add(cat);
				}
				
				ListView list=(ListView)findViewById(R.id.list);
				list.setAdapter(new CategoryListAdapter(getApplicationContext(), R.layout.categories_item, gs.cat2));
				list.setOnItemClickListener(clicked);
				return;
				
			}
			else
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				return;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		}
	}
	
	void setAd()
	{
		viewPager = (ViewPager) findViewById(R.id.ad);
		viewPager.setOffscreenPageLimit(1);
		CategoryAdPagerAdapter adapter=new CategoryAdPagerAdapter(context,gs.ad2);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// This reset is needed because position still holds the parent row index from the intent.
		// With row index 1 and three banners, the first move would otherwise land on page 2
		// instead of 1.
		position=0;
		// The runnable is called directly, so the page moves from 0 to 1 at once and then every
		// two seconds.
		runnable.run();
	}
	private Handler handler= new Handler();
	// Advances the banner pager every two seconds, wrapping back to the first page
	private Runnable runnable = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			
			// size()-1 is the last index. With three banners position cycles 1, 2, 0; with one
			// banner or none it stays 0.
			if(position>=gs.ad2.size()-1)
			{
				position=0;
			}
			else
			{
				position++;
			}
			viewPager.setCurrentItem(position,true);
			// The runnable reposts itself, so the loop runs until onDestroy removes it.
			handler.postDelayed(runnable, 2000);
		}
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the self-reposting banner loop, which would otherwise keep moving the pager of a
		// destroyed screen.
		handler.removeCallbacks(runnable);
	}
	
	private class GetCategoriesTask extends AsyncTask<String, Void, String>
	{
		Dialog dialog=null;
		String UUID,CategoryID,ClassifiedType;
		
		public GetCategoriesTask(String UUID,String CategoryID,String ClassifiedType)
		{
			this.UUID=UUID;
			this.CategoryID=CategoryID;
			this.ClassifiedType=ClassifiedType;
		}

		@Override
		protected void onPreExecute() 
		{
			dialog=uc.showDialog(context);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			// Second-level request with categorytype '2'. The classifiedstype and categoryid come
			// from the intent, and categoryid is inserted without quotes.
			String body=String.format("{'classifiedstype':'%s','categorytype':'2','categoryid':%s,'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",ClassifiedType,CategoryID,gs.username,gs.password,gs.appos,gs.appversion,UUID);
			String recent=uc.postService(gs.URL+"GetCategories", body);
			return recent;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// The dialog is hidden first, so it closes whatever the result.
			uc.hideDialog(dialog);
			
			// uc.postService reports failure as text starting with "ERROR".
			if(result.startsWith("ERROR"))
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
			}
			else
			{
				// Clearing before parsing keeps gs.cat2 in step with the list built from this
				// reply.
				gs.cat2.clear();
				setData(result);
			}
			
		}
		
		
	}
	public boolean checkInternetConnection()
    {
    	ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// True only when an active network exists and reports itself both available and connected.
    	if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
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
		onBackPressed();
	}
	
	public void Home(View v)
	{
		Intent intent=new Intent(CategoriesActivity2.this,MenuActivity.class);
		// CLEAR_TOP closes the screens above an existing MenuActivity in the task instead of
		// stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	AdapterView.OnItemClickListener clicked=new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) 
		{
			// Only the exact text "true" opens the next level; any other value treats the row as a
			// leaf.
			if(gs.cat2.get(position).isNextLevel.equals("true"))
			{
				Intent intent=new Intent(context,CategoriesActivity3.class);
				// CategoryID1 stays the first-level parent, and this row becomes CategoryID2.
				intent.putExtra("CategoryID1",CategoryID1);
				intent.putExtra("CategoryID2",gs.cat2.get(position).CategoryID);
				intent.putExtra("ClassifiedType", ClassifiedType);
				// The tapped row index is passed as Position, the same way this screen received
				// its own.
				intent.putExtra("Position", position);
				startActivity(intent);
			}
			else
			{
				Intent intent=new Intent(context,ClassifiedActivity.class);
				// Unlike the first screen, a leaf here passes the row's own CategoryType; levels 3
				// to 5 are sent empty.
				intent.putExtra("CategoryType",gs.cat2.get(position).CategoryType);
				intent.putExtra("CategoryID1",CategoryID1);
				intent.putExtra("CategoryID2",gs.cat2.get(position).CategoryID);
				intent.putExtra("CategoryID3","");
				intent.putExtra("CategoryID4","");
				intent.putExtra("CategoryID5","");
				// Only exactly "en" picks the English name as the title; every other language
				// picks the Arabic one.
				if(lang.equals("en"))
					intent.putExtra("Title",gs.cat2.get(position).CategoryName);
				else
					intent.putExtra("Title",gs.cat2.get(position).CategoryNameAr);
				
				startActivity(intent);
			}
		}
		
		
	};
}
