/*
 * Shows the top level of the category tree. On create it checks connectivity, then a background
 * task posts a GetCategories request built from the device ID and the GlobalState credentials.
 * setData parses the JSON reply into the shared lists gs.ad1 (banners) and gs.cat1 (categories).
 * The banners feed a ViewPager that a Handler loop rotates, and the categories feed the ListView.
 * Tapping a row reads gs.cat1 by index and opens CategoriesActivity2 for a deeper level or
 * ClassifiedActivity for a leaf, so gs.cat1 must keep this screen's order while the next screen
 * uses it.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity1 extends Activity 
{
	Context context;
	UtilityClass uc;
	JSONObject response;
	GlobalState gs;
	TextView count;
	ViewPager viewPager;
	File cacheDir;
	String Language = "";
	Locale current;
	ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Index of the banner the rotation loop shows; in onItemClick the parameter of the same name
     * shadows it with the tapped row index.
     */
    int position=0;
    String categoryCount="";
    /**
     * Language code of the device locale; only exactly "en" picks the English name on tap, and
     * every other language picks the Arabic one.
     */
    String lang="en";
    String UUID;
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
		initiate();
	}
	
	public void initiate()
	{
		// Without a connection only the error dialog appears; no request is sent and the list
		// stays empty.
		if(!checkInternetConnection())
		{
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection), context);
		}
		else
		{
			
			count=(TextView)findViewById(R.id.count);
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// This ID is sent as deviceudid in the request body.
			UUID = teleman.getDeviceId();		
			GetCategoriesTask task=new GetCategoriesTask(UUID);
			task.execute();
		}
	}	
	
	public void setData(String json)
	{
		
		// Banners are cleared here and categories in onPostExecute just before this call, so a new
		// reply replaces both lists instead of appending to them.
		gs.ad1.clear();
		try 
		{
			JSONObject result=new JSONObject(json);
			// Only status "1" counts as success. Any other status, or a missing key (getString and
			// getJSONObject then throw), ends in the same error dialog.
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
					gs.ad1.add(ad);
				}
				// Rotation starts before the categories are parsed, so it keeps running even if a
				// later category field is missing and the catch shows the error.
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
					cat.ClassifiedType=temp.getString("ClassifiedType");
					cat.ImageLoc=temp.getString("ImageLoc");
					
					// Appends to the shared gs.cat1. The click listener and CategoriesActivity2
					// both look up rows by their index in this list.
					gs.cat1.add(cat);
				}
				
				ListView list=(ListView)findViewById(R.id.list);
				list.setAdapter(new CategoryListAdapter(getApplicationContext(), R.layout.categories_item, gs.cat1));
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
		CategoryAdPagerAdapter adapter=new CategoryAdPagerAdapter(context,gs.ad1);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// The runnable is called directly, not posted, so the first move happens at once. With
		// three banners the page goes from 0 to 1 now, then to 2 and back to 0 every two seconds.
		// Calling setAd again would start a second posting chain.
		runnable.run();
	}
	private Handler handler= new Handler();
	// Advances the banner pager every two seconds, wrapping back to the first page
	private Runnable runnable = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			
			// size()-1 is the last index. With one banner it is 0 and with none it is -1, so
			// position stays 0 in both cases.
			if(position>=gs.ad1.size()-1)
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
		String UUID;
		
		public GetCategoriesTask(String UUID)
		{
			this.UUID=UUID;
		}

		@Override
		protected void onPreExecute() 
		{
			dialog=uc.showDialog(context);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			// Top-level request with categorytype 1 and classifiedstype '0'; the credentials and
			// app fields come from GlobalState.
			String body=String.format("{'classifiedstype':'0','categorytype':1,'categoryid':,'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",gs.username,gs.password,gs.appos,gs.appversion,UUID);
			String recent=uc.postService(gs.URL+"GetCategories", body);
			return recent;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// uc.postService reports failure as text starting with "ERROR"; the dialog is hidden
			// in both branches.
			if(result.startsWith("ERROR"))
			{
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				uc.hideDialog(dialog);
			}
			else
			{
				uc.hideDialog(dialog);
				// Clearing before parsing keeps gs.cat1 in step with the list built from this
				// reply.
				gs.cat1.clear();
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
		Intent intent=new Intent(CategoriesActivity1.this,MenuActivity.class);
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
			// The row's classified type is stored globally for later screens before the next
			// screen is chosen.
			gs.classifiedType=gs.cat1.get(position).ClassifiedType;
			// Only the exact text "true" opens the next level; any other value, such as "false",
			// treats the row as a leaf.
			if(gs.cat1.get(position).isNextLevel.equals("true"))
			{
				Intent intent=new Intent(context,CategoriesActivity2.class);
				
				intent.putExtra("CategoryID1",gs.cat1.get(position).CategoryID);
				// The row index lets CategoriesActivity2 read this row from gs.cat1 for its title.
				intent.putExtra("Position", position);
				intent.putExtra("ClassifiedType", gs.cat1.get(position).ClassifiedType);
				startActivity(intent);
			}
			else
			{
				Intent intent=new Intent(context,ClassifiedActivity.class);
				// The key CategoryType carries the row's ClassifiedType. Levels 2 to 5 are sent
				// empty because a top-level leaf has no deeper IDs.
				intent.putExtra("CategoryType",gs.cat1.get(position).ClassifiedType);
				intent.putExtra("CategoryID1",gs.cat1.get(position).CategoryID);
				intent.putExtra("CategoryID2","");
				intent.putExtra("CategoryID3","");
				intent.putExtra("CategoryID4","");
				intent.putExtra("CategoryID5","");
				if(lang.equals("en"))
						intent.putExtra("Title",gs.cat1.get(position).CategoryName);
				else
						intent.putExtra("Title",gs.cat1.get(position).CategoryNameAr);
				startActivity(intent);
			}
		}
		
		
	};
}
