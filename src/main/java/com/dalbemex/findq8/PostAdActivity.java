/*
 * Collects a classified ad and posts it to a web service. On start it checks connectivity, reads
 * the stored mobile number and user id, and fetches a category tree and a city list in a
 * background task. The user then drills down up to five category levels through popup lists. The
 * chosen index at each level is kept in c1 to c5 and used to walk the nested "Categories" JSON
 * arrays, and each pick resets the levels below it. Up to five image slots are filled from the
 * camera or gallery and stored as Base64 in the shared PostAdModel. Submit validates the chosen
 * path, description and price, then hands the model to PostAdTask, whose success dialog closes the
 * screen.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.CityModel;
import com.dalbemex.entities.PostAdCategoriesModel;
import com.dalbemex.entities.PostAdModel;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.PopupListAdapter;
import com.dalbemex.utility.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdActivity extends Activity implements OnClickListener
{
	GlobalState gs;
	Context context;
	/**
	 * Device id read in initiate() on the online path only; PostAdTask reads this field directly
	 * for deviceudid, while GetAllCategoriesTask receives its own copy.
	 */
	String UUID;
	/**
	 * Categories is the top-level JSON array from the service, and each entry may carry its own
	 * "Categories" array for the next level down; c1 to c5 index into that nesting. Both arrays
	 * stay null until setData accepts a response.
	 */
	JSONArray Cities,Categories;
	/**
	 * One flag shared by all five image slots: true when the last choice was the camera, false for
	 * the gallery. onActivityResult reads it to decide between loading the temp file and decoding
	 * the returned Uri.
	 */
	boolean selectphoto=false;
	/**
	 * Filled in stages across the screen: initiate() sets mobileNumber and customerid,
	 * onActivityResult sets img1 to img5, and Submit sets the categories, city, description and
	 * price just before posting.
	 */
	PostAdModel postad=new PostAdModel();
	JSONObject response;
	/**
	 * Parsed from the "Cities" array in setData; cityselection is an index into this list.
	 */
	List<CityModel> cities=new ArrayList<CityModel>();
	Button cat1,cat2,cat3,cat4,cat5,city;
	TextView price;
	/**
	 * c1 and cityselection are initialised to -1 here, and c2 to c5 become -1 in initiate(). A
	 * value of -1 means "level not chosen", and Submit and the popups depend on that.
	 */
	int c1=-1,c2,c3,c4,c5,cityselection=-1;
	UtilityClass uc=null;
	Locale current;
	/**
	 * Raw category response text, kept after setData has parsed it.
	 */
	String data="";
	/**
	 * Scratch array rebuilt each time a category popup opens, sized to the level being shown.
	 */
	String[] catName=null;
	/**
	 * Language code of the current locale; "en" shows the English names, and any other code shows
	 * the CategoryNameAr or CityNameAr fields.
	 */
	String lang="en";
	
	/**
	 * Reads gs.cat1 at the clicked position and opens CategoriesActivity2 for that CategoryID only
	 * when isNextLevel equals "true" exactly; this comparison is case-sensitive, unlike the
	 * equalsIgnoreCase checks in the popups.
	 */
	OnItemClickListener clicked=new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			if(gs.cat1.get(position).isNextLevel.equals("true"))
			{
				Intent intent=new Intent(context, CategoriesActivity2.class);
				intent.putExtra("CategoryID", gs.cat1.get(position).CategoryID);
				startActivity(intent);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postad_activity);
		uc=new UtilityClass();
		gs=GlobalState.GetGlobalState(); 
		context=this;
		// The locale must be read before initiate(), because lang decides which name field every
		// popup and the city list display.
		current = this.getResources().getConfiguration().locale;
		lang=current.getLanguage();	
		initiate();
		setImages();
	}
	
	/**
	 * Binds the city and category buttons to this activity's onClick, then resets levels 2 to 5 to
	 * empty, disabled and half-transparent so that only level 1 can be picked first. After loading
	 * the stored identifiers it starts GetAllCategoriesTask when a network is up; offline it only
	 * shows an error, so Categories stays null and the category popups open with no entries.
	 */
	public void initiate()
	{
		city=(Button)findViewById(R.id.city);

		cat1=(Button)findViewById(R.id.cat1);
		cat2=(Button)findViewById(R.id.cat2);
		cat3=(Button)findViewById(R.id.cat3);
		cat4=(Button)findViewById(R.id.cat4);
		cat5=(Button)findViewById(R.id.cat5);
		price=(TextView)findViewById(R.id.price);
		
		city.setOnClickListener((OnClickListener) this);
		
		cat1.setOnClickListener(this);
		cat2.setOnClickListener((OnClickListener) this);
		cat3.setOnClickListener((OnClickListener) this);
		cat4.setOnClickListener((OnClickListener) this);
		cat5.setOnClickListener((OnClickListener) this);
		
		cat2.setText("");
		c2=-1;
		cat2.setEnabled(false);
		cat2.setAlpha(0.5f);
		
		cat3.setText("");
		c3=-1;
		cat3.setEnabled(false);
		cat3.setAlpha(0.5f);
		
		cat4.setText("");
		c4=-1;
		cat4.setEnabled(false);
		cat4.setAlpha(0.5f);
		
		cat5.setText("");
		c5=-1;
		cat5.setEnabled(false);
		cat5.setAlpha(0.5f);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Missing preferences default to empty strings, which are later sent to the service as
		// they are.
		postad.mobileNumber=sharedPreferences.getString("mobilenumber", "");
		postad.customerid=sharedPreferences.getString("userid", "");
		if(!checkInternetConnection())
			uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection),context);
		else
		{
			// The device id is fetched here, just before the first request, because both request
			// bodies carry it as deviceudid.
			TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			UUID=teleman.getDeviceId();
			GetAllCategoriesTask l=new GetAllCategoriesTask(UUID);
			l.execute(new String[] {});
		}
	}
	
	/**
	 * Accepts the response only when StatusInfo.Status is "1". The Categories array is kept whole,
	 * and its deeper levels are read only when a popup opens or Submit runs. Cities is converted
	 * to CityModel objects after clearing the list, so a repeated call replaces the cities instead
	 * of appending. A missing key throws and falls to the catch, which shows the generic error
	 * dialog.
	 */
	public void setData(String json)
	{
		try 
		{
			JSONObject result=new JSONObject(json);
			if(result.getJSONObject("StatusInfo").getString("Status").equals("1"))
			{
				JSONObject AllCategoriesResponse=result.getJSONObject("AllCategoriesResponse");
				Categories=AllCategoriesResponse.getJSONArray("Categories");
				Cities=AllCategoriesResponse.getJSONArray("Cities");
				cities.clear();
				for(int i=0;i<Cities.length();i++)
				{
					JSONObject temp=Cities.getJSONObject(i);
					CityModel c=new CityModel();
					c.CityID=temp.getString("CityID");
					c.CityName=temp.getString("CityName");
					c.CityNameAr=temp.getString("CityNameAr");
					cities.add(c);
				}
			}
			else
				uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		} 
		catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
		}
	}
	
	/**
	 * Copies eight string fields in order; if a key is missing, the exception is printed and the
	 * partly filled model is returned, with every field after the failing key left at its default.
	 */
	PostAdCategoriesModel getCategoryDetails(JSONObject temp)
	{
		PostAdCategoriesModel cat=new PostAdCategoriesModel();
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
		catch(Exception e){ e.printStackTrace(); }
		return cat;
	}
	
	ImageView i1,i2,i3,i4,i5;
	
	/**
	 * Each image view gets its own CameraCapture listener, and the listener tells the slots apart
	 * by view id.
	 */
	void setImages()
	{
		i1=(ImageView)findViewById(R.id.image1);
		i1.setOnClickListener(new CameraCapture());
		
		i2=(ImageView)findViewById(R.id.image2);
		i2.setOnClickListener(new CameraCapture());
		
		i3=(ImageView)findViewById(R.id.image3);
		i3.setOnClickListener(new CameraCapture());
		
		i4=(ImageView)findViewById(R.id.image4);
		i4.setOnClickListener(new CameraCapture());
		
		i5=(ImageView)findViewById(R.id.image5);
		i5.setOnClickListener(new CameraCapture());
	}
	
	/**
	 * Builds a camera intent that writes to the shared temp file and a gallery pick intent, then
	 * offers both in a choice dialog. Request codes come in pairs per slot: slot n uses 2n-1 for
	 * the camera and 2n for the gallery. For example, image3 gives 5 or 6, and onActivityResult
	 * maps both back to slot 3.
	 */
	public class CameraCapture implements OnClickListener
	{
	    @Override
	    public void onClick(View view) 
	    {
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	// With EXTRA_OUTPUT the camera writes the full image to the temp file instead of
	    	// returning a thumbnail. Every slot uses the same file, so each capture overwrites the
	    	// previous one.
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));
	    	Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	// Index 0 is the camera label and index 1 the gallery label; the dialog handlers test
	    	// which == 0 against this order.
	    	String[] colours = {  getResources().getString(R.string.camera),  getResources().getString(R.string.gallery)  };
	    	switch (view.getId()) 
	    	{
			case R.id.image1:
				AlertDialog.Builder builder = new AlertDialog.Builder (context);
				builder.setTitle(getResources().getString(R.string.chooseFrom));
				// -1 leaves no item preselected, and the handler cancels the dialog on the first
				// tap, so a single tap both chooses and closes.
				builder.setSingleChoiceItems(colours,-1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("POSITION",String.valueOf(which));
						dialog.cancel();
						if(which==0)
						{
							// The flag can be set after the launch call because the result arrives
							// later, in a separate onActivityResult callback on the main thread.
							startActivityForResult(intent, 1);
							selectphoto=true;
						}
						else
						{
							startActivityForResult(i, 2);
							selectphoto=false;
						}
			    	}
			    });
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case R.id.image2:
				AlertDialog.Builder builder2 = new AlertDialog.Builder (context);
				builder2.setTitle(getResources().getString(R.string.chooseFrom));
				builder2.setSingleChoiceItems(colours,-1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("POSITION",String.valueOf(which));
						dialog.cancel();
						if(which==0)
						{
							startActivityForResult(intent, 3);
							selectphoto=true;
						}
						else
						{
							startActivityForResult(i, 4);
							selectphoto=false;
						}
			    	}
				});
				AlertDialog dialog2 = builder2.create();
				dialog2.show();
				break;		
			case R.id.image3:
				AlertDialog.Builder builder3 = new AlertDialog.Builder (context);
				builder3.setTitle(getResources().getString(R.string.chooseFrom));
				builder3.setSingleChoiceItems(colours,-1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("POSITION",String.valueOf(which));
						dialog.cancel();
						if(which==0)
						{
							startActivityForResult(intent, 5);
							selectphoto=true;
						}
						else
						{
							startActivityForResult(i, 6);
							selectphoto=false;
						}
			    	}
				});
				AlertDialog dialog3 = builder3.create();
				dialog3.show();
				break;
			case R.id.image4:
				AlertDialog.Builder builder4 = new AlertDialog.Builder (context);
				builder4.setTitle(getResources().getString(R.string.chooseFrom));
				builder4.setSingleChoiceItems(colours,-1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("POSITION",String.valueOf(which));
						dialog.cancel();
						if(which==0)
						{
							startActivityForResult(intent, 7);
							selectphoto=true;
						}
						else
						{
							startActivityForResult(i, 8);
							selectphoto=false;
						}
			    	}
				});
				AlertDialog dialog4 = builder4.create();
				dialog4.show();
				break;
			case R.id.image5:
				AlertDialog.Builder builder5 = new AlertDialog.Builder (context);
				builder5.setTitle(getResources().getString(R.string.chooseFrom));
				builder5.setSingleChoiceItems(colours,-1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.i("POSITION",String.valueOf(which));
						dialog.cancel();
						if(which==0)
						{
							startActivityForResult(intent, 9);
							selectphoto=true;
						}
						else
						{
							startActivityForResult(i, 10);
							selectphoto=false;
						}
			    	}
				});
				AlertDialog dialog5 = builder5.create();
				dialog5.show();;
				break;
				
			}
		}
	}
	
	/**
	 * Returns a file named findq8.png in a folder named after the package on external storage,
	 * creating the folder when it is absent. Every call returns the same path, which is how the
	 * camera intent and onActivityResult agree on where the photo is.
	 */
	private File getTempFile(Context context) 
	{
	    File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
	    if (!path.exists()) 
	    {
	        path.mkdir();
	    }
	    return new File(path, "findq8.png");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo=null;
		if(resultCode==-1)
		{
			Log.i("ResultCode",String.valueOf(resultCode));
			// each image slot has one request code for the camera and one for the gallery
			switch(requestCode)
			{
			
			case 1:
			case 2:
				try 
				{
					if(selectphoto)
					{
						try{
						File file=getTempFile(this);
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
						photo=getResizedBitmap(photo,600);
						}
			            catch (Exception e) 
			            {
			                e.printStackTrace();
			            }
					}
					else
					{
						Uri selectedImage=data.getData();
						try{ photo=decodeUri(context, selectedImage,300); } 
						catch(Exception e) { e.printStackTrace(); }
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					// Quality 100 keeps the most detail and produces the largest JPEG, and
					// therefore the longest Base64 string in the request.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
					byte [] b=baos.toByteArray(); 
					postad.img1=Base64.encodeToString(b, Base64.DEFAULT);
					// Base64.DEFAULT inserts line breaks every 76 characters; stripping them
					// leaves one continuous string for the JSON body.
					postad.img1=postad.img1.replace("\n", "");
					i1.setImageBitmap(photo);
				} 
				catch (Exception e) { e.printStackTrace(); }
				break;
			case 3:
			case 4:
				try 
				{
					if(selectphoto)
					{
						try{
						File file=getTempFile(this);
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
						photo=getResizedBitmap(photo,600);
						}
			            catch (Exception e) 
			            {
			                e.printStackTrace();
			            }
					}
					else
					{
						Uri selectedImage=data.getData();
						try{ photo=decodeUri(context, selectedImage,300); } 
						catch(Exception e) { e.printStackTrace(); }
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
					byte [] b=baos.toByteArray(); 
					postad.img2=Base64.encodeToString(b, Base64.DEFAULT);
					postad.img2=postad.img2.replace("\n", "");
					i2.setImageBitmap(photo);
				} 
				catch (Exception e) { e.printStackTrace(); }
				break;
			case 5:
			case 6:
				try 
				{
					if(selectphoto)
					{
						try{
						File file=getTempFile(this);
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
						photo=getResizedBitmap(photo,600);
						}
			            catch (Exception e) 
			            {
			                e.printStackTrace();
			            }
					}
					else
					{
						Uri selectedImage=data.getData();
						try{ photo=decodeUri(context, selectedImage,300); } 
						catch(Exception e) { e.printStackTrace(); }
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
					byte [] b=baos.toByteArray(); 
					postad.img3=Base64.encodeToString(b, Base64.DEFAULT);
					postad.img3=postad.img3.replace("\n", "");
					i3.setImageBitmap(photo);
				} 
				catch (Exception e) { e.printStackTrace(); }
				break;
			case 7:
			case 8:
				try 
				{
					if(selectphoto)
					{
						try{
						File file=getTempFile(this);
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
						photo=getResizedBitmap(photo,600);
						}
			            catch (Exception e) 
			            {
			                e.printStackTrace();
			            }
					}
					else
					{
						Uri selectedImage=data.getData();
						try{ photo=decodeUri(context, selectedImage,300); } 
						catch(Exception e) { e.printStackTrace(); }
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
					byte [] b=baos.toByteArray(); 
					postad.img4=Base64.encodeToString(b, Base64.DEFAULT);
					postad.img4=postad.img4.replace("\n", "");
					i4.setImageBitmap(photo);
				} 
				catch (Exception e) { e.printStackTrace(); }
				break;
			case 9:
			case 10:
				try 
				{
					if(selectphoto)
					{
						try{
						File file=getTempFile(this);
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
						photo=getResizedBitmap(photo,600);
						}
			            catch (Exception e) 
			            {
			                e.printStackTrace();
			            }
					}
					else
					{
						Uri selectedImage=data.getData();
						try{ photo=decodeUri(context, selectedImage,300); } 
						catch(Exception e) { e.printStackTrace(); }
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
					byte [] b=baos.toByteArray(); 
					postad.img5=Base64.encodeToString(b, Base64.DEFAULT);
					postad.img5=postad.img5.replace("\n", "");
					i5.setImageBitmap(photo);
				} 
				catch (Exception e) { e.printStackTrace(); }
				break;
			}
		}
	}
	
	/**
	 * Scales so that the longer side equals maxSize while keeping the aspect ratio. A 4000x3000
	 * image has ratio 1.333 and becomes 600x450; a 3000x4000 image has ratio 0.75 and becomes
	 * 450x600. A square image takes the else branch and becomes 600x600. Smaller images are scaled
	 * up in the same way, since the size is not checked first.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
	    int width = image.getWidth();
	    int height = image.getHeight();

	    float bitmapRatio = (float)width / (float) height;;
	    if (bitmapRatio > 1) {
	        width = maxSize;
	        height = (int) (width / bitmapRatio);
	    } else {
	        height = maxSize;
	        width = (int) (height * bitmapRatio);
	    }
	    return Bitmap.createScaledBitmap(image, width, height, true);
	}
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels
	 * with inSampleSize set to the computed scale. The loop halves both sides while each half is
	 * still at least requiredSize. With 4000x3000 and 300, the steps are 2000x1500 (scale 2),
	 * 1000x750 (4) and 500x375 (8); the next halving gives 250 < 300, so the result is about
	 * 500x375. Any side below 2*requiredSize keeps scale 1.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, final int requiredSize)  throws IOException 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating a bitmap. The first
		// stream is consumed by that pass, which is why the Uri is opened again for the real
		// decode.
		options.inJustDecodeBounds = true;
		try (InputStream in=context.getContentResolver().openInputStream(uri))
		{
			BitmapFactory.decodeStream(in, null, options);
		}
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		Log.i("IMAGESIZE",String.valueOf(width_tmp)+":"+String.valueOf(height_tmp));
		while (width_tmp / 2 >= requiredSize && height_tmp / 2 >= requiredSize)
		{
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// Decode with inSampleSize
		BitmapFactory.Options o2=new BitmapFactory.Options(); 
		o2.inSampleSize=scale; 
		try (InputStream in=context.getContentResolver().openInputStream(uri))
		{
			return BitmapFactory.decodeStream(in, null, o2);
		}
	}
	
	public boolean checkInternetConnection()
	{
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself both available and
        // connected; no active network gives false.
        return ((cm.getActiveNetworkInfo() != null) ? (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) : false);
    }
	
	public void Back(View v)
	{
		onBackPressed();
	}
	
	public void Home(View v)
	{
		// CLEAR_TOP finishes every activity above an existing MenuActivity in the task, this
		// screen included, instead of stacking a new menu on top.
		Intent intent=new Intent(this,MenuActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	}
		
	/**
	 * Handles the city button and the five category buttons. Each case builds a list of localized
	 * names for the current level and shows it in a custom dialog with the popup_list layout.
	 * Picking an item records its index and resets the deeper levels; Cancel only closes the
	 * dialog and leaves the earlier selection as it was.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.city:
			final List <String> catnamelist1 = new ArrayList<String>();
			// The names are read from the parsed cities list, so before setData succeeds this list
			// is empty and the popup shows no entries.
			String cityNames[]=new String[cities.size()];
			try 
			{
				for(int k=0;k<cities.size();k++)
				{	
					
					try
					{
						if(lang.equals("en"))
						{
							cityNames[k]=cities.get(k).CityName;
						}
						else
						{
							cityNames[k]=cities.get(k).CityNameAr;
						}
						catnamelist1.add(cityNames[k]);
						
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			
			catch (Exception e) 
			{
				e.printStackTrace();
			}
				
			PopupListAdapter den5 = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist1);				  
			// The no-title feature must be requested before setContentView is called on the
			// dialog, which happens just before show().
			final Dialog settingsDialog5 = new Dialog(context, R.style.CustomDialog);
			settingsDialog5.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				
			LayoutInflater inflater5 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout5 = inflater5.inflate(R.layout.popup_list, null, false);
				
			TextView title1=(TextView)layout5.findViewById(R.id.title);
			title1.setText(getResources().getString(R.string.selectCity));
			ListView lv1=(ListView)layout5.findViewById(R.id.listView);	  
			lv1.setAdapter(den5);
			lv1.requestFocus();
			lv1.setOnItemClickListener
			( new OnItemClickListener()
			{
			  		@Override
					public void onItemClick(AdapterView<?> arg0,
	   					View v, int position, long arg3) 
			  		{
			  			
						// Stored as a position in cities; Submit turns it into a CityID when the
						// ad is posted.
						cityselection=position;
						city.setText(catnamelist1.get(position));
						settingsDialog5.cancel();
			     	}
			});
				
			Button cancel1=(Button)layout5.findViewById(R.id.cancel);
			cancel1.setOnClickListener
			(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						settingsDialog5.cancel();
					}
				}
			);
			settingsDialog5.setContentView(layout5);
			settingsDialog5.show();

			break;
			
		case R.id.cat1:
			final List <String> catnamelist = new ArrayList<String>();
			
			try 
			{
				// Names are added in array order, and the clicked position is later used directly
				// as an index into Categories.
				catName=new String[Categories.length()];
		        for(int k=0;k<Categories.length();k++)
				{	
					try
					{
						JSONObject temp =Categories.getJSONObject(k);
						if(lang.equals("en"))
						{
							catName[k]=temp.getString("CategoryName");
						}
						else
						{
							catName[k]=temp.getString("CategoryNameAr");
						}
						catnamelist.add(catName[k]);
						
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception r) 
			{
				r.printStackTrace();
			}
				
			PopupListAdapter den = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist);				  
			final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_list, null, false);
				
			TextView title=(TextView)layout.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.popupCategoryTitle));

			ListView lv=(ListView)layout.findViewById(R.id.listView);	  
			lv.setAdapter(den);
			lv.requestFocus();
			lv.setOnItemClickListener
			( new OnItemClickListener()
			{
			  		@Override
					public void onItemClick(AdapterView<?> arg0,
	   					View v, int position, long arg3) 
			  		{
			  			// Picking level 1 enables level 2 only when this entry's isNextLevel is
			  			// "true" in any case, then clears levels 2 to 5 and the city choice,
			  			// because all of them belonged to the previous level-1 path.
			  			c1=position;
						cat1.setText(catnamelist.get(position));						
						try 
						{
				    		Log.i("ClassifiedType",Categories.getJSONObject(position).getString("ClassifiedType"));
				    		if((Categories.getJSONObject(position).getString("isNextLevel")).equalsIgnoreCase("true"))
				    		{
				    			cat2.setEnabled(true);
				    			cat2.setAlpha(1.0f);
				    		}
				    		else
				    		{
				    			cat2.setEnabled(false);
				    			cat2.setAlpha(0.5f);
				    		}
				    		cat2.setText("");
							c2=-1;

							cat3.setText("");
							c3=-1;
							cat3.setEnabled(false);
							cat3.setAlpha(0.5f);
							
							cat4.setText("");
							c4=-1;
							cat4.setEnabled(false);
							cat4.setAlpha(0.5f);
							cat5.setText("");
							c5=-1;
							cat5.setEnabled(false);
							cat5.setAlpha(0.5f);
							city.setText("");
							cityselection=-1;
				    		// The city button is shown only when the chosen top-level entry has
				    		// ClassifiedType "2"; for any other type it is hidden, and
				    		// cityselection has already been reset to -1 above.
				    		if(Categories.getJSONObject(position).getString("ClassifiedType").equals("2"))
				    			city.setVisibility(View.VISIBLE);
				    		else
				    		 city.setVisibility(View.GONE);
						  }
						  catch(Exception e) {e.printStackTrace(); }
						settingsDialog.cancel();
			     	}
			});
				
			Button cancel=(Button)layout.findViewById(R.id.cancel);
			cancel.setOnClickListener
			(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						settingsDialog.cancel();
					}
				}
			);
			settingsDialog.setContentView(layout);
			settingsDialog.show();

			break;
			
		case R.id.cat2:			
			final List <String> catnamelist2 = new ArrayList<String>();
			
			try 
			{
				// Level 2 entries are the children of Categories[c1]. The cat2 button is enabled
				// only after a level-1 pick, so c1 is set whenever this list can open.
				catName=new String[Categories.getJSONObject(c1).getJSONArray("Categories").length()];
		        for(int k=0;k<Categories.getJSONObject(c1).getJSONArray("Categories").length();k++)
				{	
					try
					{
						JSONObject temp =Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(k);
						if(lang.equals("en"))
						{
							catName[k]=temp.getString("CategoryName");
						}
						else
						{
							catName[k]=temp.getString("CategoryNameAr");
						}
						catnamelist2.add(catName[k]);
						
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
				
			PopupListAdapter den1 = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist2);				  
			final Dialog settingsDialog1 = new Dialog(context, R.style.CustomDialog);
			settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				
			LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(R.layout.popup_list, null, false);
				
				
			TextView title2=(TextView)layout1.findViewById(R.id.title);
			title2.setText(getResources().getString(R.string.chooseCategory));
			ListView lv2=(ListView)layout1.findViewById(R.id.listView);	  
			lv2.setAdapter(den1);
			lv2.requestFocus();
			lv2.setOnItemClickListener
			( new OnItemClickListener()
			{
			  		@Override
					public void onItemClick(AdapterView<?> arg0,
	   					View v, int position, long arg3) 
			  		{
			  			c2=position;
						cat2.setText(catnamelist2.get(position));
						
						try 
						{
							// Level 3 is enabled only when the chosen level-2 entry has children.
							// cat3 is cleared below either way, while cat4 and cat5 are also
							// disabled.
							if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(position).getString("isNextLevel")).equalsIgnoreCase("true"))
							{
								cat3.setEnabled(true);
								cat3.setAlpha(1.0f);
							}
							else
							{
								cat3.setEnabled(false);
								cat3.setAlpha(0.5f);
							}

							// When the chosen level-2 entry's CategoryID is "11", the city choice
							// is cleared and the button hidden; for any other id the visibility
							// set at level 1 stays as it was.
							if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getString("CategoryID")).equalsIgnoreCase("11"))
							{
								city.setText("");
								cityselection=-1;
								city.setVisibility(View.GONE);
								cityselection=-1;
							}
							
							cat3.setText("");
							c3=-1;
							
							cat4.setText("");
							c4=-1;
							cat4.setEnabled(false);
							cat4.setAlpha(0.5f);
							
							cat5.setText("");
							c5=-1;
							cat5.setEnabled(false);
							cat5.setAlpha(0.5f);
						} 
						catch (Exception e) { e.printStackTrace(); }
						settingsDialog1.cancel();
			     	}
			});
				
			Button cancel2=(Button)layout1.findViewById(R.id.cancel);
			cancel2.setOnClickListener
			(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						settingsDialog1.cancel();
					}
				}
			);
			settingsDialog1.setContentView(layout1);
			settingsDialog1.show();

			break;
			
	case R.id.cat3:
			final List <String> catnamelist3 = new ArrayList<String>();
			
			try 
			{
				// Level 3 entries are the children of the path Categories[c1] then [c2]; the same
				// path is read again on every loop pass.
				catName=new String[Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").length()];
		        for(int k=0;k<Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").length();k++)
				{	
					try
					{
						JSONObject temp =Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(k);
						if(lang.equals("en"))
						{
							catName[k]=temp.getString("CategoryName");
						}
						else
						{
							catName[k]=temp.getString("CategoryNameAr");
						}
						catnamelist3.add(catName[k]);
						
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
				
			PopupListAdapter den2 = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist3);				  
			final Dialog settingsDialog2 = new Dialog(context, R.style.CustomDialog);
			settingsDialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				
			LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.popup_list, null, false);
				
				
			TextView title3=(TextView)layout2.findViewById(R.id.title);
			title3.setText(getResources().getString(R.string.chooseCategory));
			ListView lv3=(ListView)layout2.findViewById(R.id.listView);	  
			lv3.setAdapter(den2);
			lv3.requestFocus();
			lv3.setOnItemClickListener
			( new OnItemClickListener()
			{
			  		@Override
					public void onItemClick(AdapterView<?> arg0,
	   					View v, int position, long arg3) 
			  		{
						// Picking level 3 clears level 4 and disables level 5; level 4 is enabled
						// only if this entry has children.
						c3=position;
						cat3.setText(catnamelist3.get(position));
							
						try 
						{
							if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(position).getString("isNextLevel")).equalsIgnoreCase("true"))
							{
								cat4.setEnabled(true);
								cat4.setAlpha(1.0f);
							}
							else
							{
								cat4.setEnabled(false);
								cat4.setAlpha(0.5f);
							}
							cat4.setText("");
							c4=-1;
							cat5.setText("");
							c5=-1;
							cat5.setEnabled(false);
							cat5.setAlpha(0.5f);
						} 
							
						catch (Exception e) { e.printStackTrace(); }
						settingsDialog2.cancel();
			     	}
			});
				
			Button cancel3=(Button)layout2.findViewById(R.id.cancel);
			cancel3.setOnClickListener
			(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						settingsDialog2.cancel();
					}
				}
			);
			settingsDialog2.setContentView(layout2);
			settingsDialog2.show();

			break;
			
	case R.id.cat4:
		final List <String> catnamelist4 = new ArrayList<String>();
		
		try 
		{
			// Level 4 entries are the children at the path c1, c2, c3, which must all be set
			// because each button is enabled only after the level above is chosen.
			catName=new String[Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").length()];
	        for(int k=0;k<Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").length();k++)
			{	
				try
				{
					JSONObject temp =Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(k);
					if(lang.equals("en"))
					{
						catName[k]=temp.getString("CategoryName");
					}
					else
					{
						catName[k]=temp.getString("CategoryNameAr");
					}
					catnamelist4.add(catName[k]);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
			
		PopupListAdapter den3 = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist4);				  
		final Dialog settingsDialog3 = new Dialog(context, R.style.CustomDialog);
		settingsDialog3.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
		LayoutInflater inflater3 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout3 = inflater3.inflate(R.layout.popup_list, null, false);
			
			
		TextView title4=(TextView)layout3.findViewById(R.id.title);
		title4.setText(getResources().getString(R.string.chooseCategory));
		ListView lv4=(ListView)layout3.findViewById(R.id.listView);	  
		lv4.setAdapter(den3);
		lv4.requestFocus();
		lv4.setOnItemClickListener
		( new OnItemClickListener()
		{
		  		@Override
				public void onItemClick(AdapterView<?> arg0,
   					View v, int position, long arg3) 
		  		{
		  			c4=position;
					cat4.setText(catnamelist4.get(position));
						
					try 
					{
						// Level 5 is enabled only when this level-4 entry has children, and it is
						// cleared either way, since it belonged to the previous level-4 choice.
						if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(position).getString("isNextLevel")).equalsIgnoreCase("true"))
						{
							cat5.setEnabled(true);
							cat5.setAlpha(1.0f);
						}
						else
						{
							cat5.setEnabled(false);
							cat5.setAlpha(0.5f);
						}
						cat5.setText("");
						c5=-1;
					} 
						
					catch (Exception e) { e.printStackTrace(); }
										
					settingsDialog3.cancel();
		     	}
		});
			
		Button cancel4=(Button)layout3.findViewById(R.id.cancel);
		cancel4.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					settingsDialog3.cancel();
				}
			}
		);
		settingsDialog3.setContentView(layout3);
		settingsDialog3.show();
		break;
			
	case R.id.cat5:
		final List <String> catnamelist5 = new ArrayList<String>();
		
		try 
		{
			// Level 5 entries are the children at the path c1 to c4; level 5 is the deepest level
			// this screen supports.
			catName=new String[Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getJSONArray("Categories").length()];
	        for(int k=0;k<Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getJSONArray("Categories").length();k++)
			{
				try
				{
					JSONObject temp =Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getJSONArray("Categories").getJSONObject(k);
					if(lang.equals("en"))
					{
						catName[k]=temp.getString("CategoryName");
					}
					else
					{
						catName[k]=temp.getString("CategoryNameAr");
					}
					catnamelist5.add(catName[k]);
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
			
		PopupListAdapter den4 = new PopupListAdapter(context,R.layout.popup_list_row, catnamelist5);				  
		final Dialog settingsDialog4 = new Dialog(context, R.style.CustomDialog);
		settingsDialog4.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
		LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout4 = inflater4.inflate(R.layout.popup_list, null, false);
			
			
		TextView title5=(TextView)layout4.findViewById(R.id.title);
		title5.setText(getResources().getString(R.string.chooseCategory));
		ListView lv5=(ListView)layout4.findViewById(R.id.listView);	  
		lv5.setAdapter(den4);
		lv5.requestFocus();
		lv5.setOnItemClickListener
		( new OnItemClickListener()
		{
		  		@Override
				public void onItemClick(AdapterView<?> arg0,
   					View v, int position, long arg3) 
		  		{
		  			// Level 5 has no deeper level, so picking here resets nothing.
		  			c5=position;
					cat5.setText(catnamelist5.get(position));						
					settingsDialog4.cancel();
		     	}
		});
			
		Button cancel5=(Button)layout4.findViewById(R.id.cancel);
		cancel5.setOnClickListener
		(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					settingsDialog4.cancel();
				}
			}
		);
		settingsDialog4.setContentView(layout4);
		settingsDialog4.show();
		break;
		
		

			}
		}
		
	
	
	/**
	 * Clears all five category ids first, so that ids from an earlier, deeper selection are not
	 * sent with a shorter path. It then walks down the chosen levels, recording each CategoryID
	 * and overwriting categorytype, so the deepest chosen level wins. At the first unchosen level,
	 * an entry that still has children raises the category error; otherwise the description and
	 * then the price must be non-empty. Example: c1=0, c2=3, c3=-1 with entry 3 a leaf sets
	 * category1id and category2id, leaves 3 to 5 empty and posts.
	 */
	public void Submit(View v)
	{
		postad.category1id="";
		postad.category2id="";
		postad.category3id="";
		postad.category4id="";
		postad.category5id="";		
		TextView desc=(TextView)findViewById(R.id.desc);
		try
		{	
			// An empty cityid is sent whenever no city was picked, including when the city button
			// is hidden.
			if(cityselection==-1)
				postad.cityid="";
			else
				postad.cityid=cities.get(cityselection).CityID;
			if(c1==-1)
				uc.ShowErrorDialog(getResources().getString(R.string.ERRCategory), context);				
			else
			{
				postad.categorytype=Categories.getJSONObject(c1).getString("CategoryType");
				postad.category1id=Categories.getJSONObject(c1).getString("CategoryID");
				if(c2==-1)
				{
					if((Categories.getJSONObject(c1).getString("isNextLevel")).equalsIgnoreCase("true"))
						uc.ShowErrorDialog(getResources().getString(R.string.ERRCategory), context);
					else if(desc.getText().toString().equals(""))
						uc.ShowErrorDialog(getResources().getString(R.string.ERRDescription), context);
					else if(price.getText().toString().equals("")) 
						uc.ShowErrorDialog(getResources().getString(R.string.ERRPrice), context);
					else
					{
						postad.classifieddesc=desc.getText().toString();
						postad.Price=price.getText().toString();
						PostAdTask p=new PostAdTask(postad);
						p.execute(new String[]{});
					}
				}
				else
				{
					postad.categorytype=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getString("CategoryType");
					postad.category2id=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getString("CategoryID");
					if(c3==-1)
					{
						if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getString("isNextLevel")).equalsIgnoreCase("true"))
							uc.ShowErrorDialog(getResources().getString(R.string.ERRCategory), context);
						else if(desc.getText().toString().equals(""))
							uc.ShowErrorDialog(getResources().getString(R.string.ERRDescription), context);
						else if(price.getText().toString().equals("")) 
							uc.ShowErrorDialog(getResources().getString(R.string.ERRPrice), context);
						else
						{
							postad.classifieddesc=desc.getText().toString();
							postad.Price=price.getText().toString();
							PostAdTask p=new PostAdTask(postad);
							p.execute(new String[]{});
						}
					}
					else
					{
						postad.categorytype=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getString("CategoryType");
						postad.category3id=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getString("CategoryID");
						if(c4==-1)
						{
							if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getString("isNextLevel")).equalsIgnoreCase("true"))
								uc.ShowErrorDialog(getResources().getString(R.string.ERRCategory), context);
							else if(desc.getText().toString().equals(""))
								uc.ShowErrorDialog(getResources().getString(R.string.ERRDescription), context);
							else if(price.getText().toString().equals("")) 
								uc.ShowErrorDialog(getResources().getString(R.string.ERRPrice), context);
							else
							{
								postad.classifieddesc=desc.getText().toString();
								postad.Price=price.getText().toString();
								PostAdTask p=new PostAdTask(postad);
								p.execute(new String[]{});
							}
						}
						else
						{
							postad.categorytype=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getString("CategoryType");
							postad.category4id=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getString("CategoryID");
							if(c5==-1)
							{
								if((Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getString("isNextLevel")).equalsIgnoreCase("true"))
									uc.ShowErrorDialog(getResources().getString(R.string.ERRCategory), context);
								else if(desc.getText().toString().equals(""))
									uc.ShowErrorDialog(getResources().getString(R.string.ERRDescription), context);
								else if(price.getText().toString().equals("")) 
									uc.ShowErrorDialog(getResources().getString(R.string.ERRPrice), context);
								else
								{
									postad.classifieddesc=desc.getText().toString();
									postad.Price=price.getText().toString();
									PostAdTask p=new PostAdTask(postad);
									p.execute(new String[]{});
								}
							}
							else
							{
								postad.categorytype=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getJSONArray("Categories").getJSONObject(c5).getString("CategoryType");
								postad.category5id=Categories.getJSONObject(c1).getJSONArray("Categories").getJSONObject(c2).getJSONArray("Categories").getJSONObject(c3).getJSONArray("Categories").getJSONObject(c4).getJSONArray("Categories").getJSONObject(c5).getString("CategoryID");
								if(desc.getText().toString().equals(""))
									uc.ShowErrorDialog(getResources().getString(R.string.ERRDescription), context);
								else if(price.getText().toString().equals("")) 
									uc.ShowErrorDialog(getResources().getString(R.string.ERRPrice), context);
								else
								{
									postad.classifieddesc=desc.getText().toString();
									postad.Price=price.getText().toString();
									PostAdTask p=new PostAdTask(postad);
									p.execute(new String[]{});
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context); }
	}
	
	/**
	 * onPreExecute and onPostExecute run on the main thread and show or hide the progress dialog,
	 * while doInBackground performs the network call between them.
	 */
	private class GetAllCategoriesTask extends AsyncTask<String, Void, String> 
	{
    	Dialog dialog=null;
    	String UUID;
		
		public GetAllCategoriesTask(String UUID) 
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
			// The body carries the app credentials from GlobalState and the device id passed to
			// the constructor, built with String.format and single-quoted keys and values.
			String body=String.format("{'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}", gs.username,gs.password,gs.appos,gs.appversion,UUID);
			String recent=uc.postService(gs.URL+"GetAllCategories", body);
			return recent;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// postService results beginning with "ERROR" are treated as a failed call. Any other
	    	// text goes to setData, which still checks StatusInfo.Status before using it.
	    	if(result.startsWith("ERROR"))
	    	{
	    		uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
	    		uc.hideDialog(dialog);
	    	}
	    	else
	    	{
	    		uc.hideDialog(dialog);
	    		setData(result);
	    		data=result;
	    	}	    		
	    }
    }
	
	/**
	 * Builds the request with JSONObject so that description and price text are escaped properly.
	 * String.valueOf turns any null field into the text "null" in the body.
	 */
	private class PostAdTask extends AsyncTask<String, Void, String> 
	{
    	Dialog dialog=null;
    	PostAdModel pad;
    	
		public PostAdTask(PostAdModel pad) 
		{
			this.pad=pad;
		}
		@Override
	    protected void onPreExecute() 
		{
	  		dialog=uc.showDialog(context);
	  	}
	    
	    @Override
	    protected String doInBackground(String... params) 
	    {	        		
			String body;
			try
			{
				JSONObject userclassified=new JSONObject();
				userclassified.put("mobileNumber", String.valueOf(pad.mobileNumber));
				userclassified.put("customerid", String.valueOf(pad.customerid));
				userclassified.put("classifieddesc", String.valueOf(pad.classifieddesc));
				userclassified.put("categorytype", String.valueOf(pad.categorytype));
				userclassified.put("category1id", String.valueOf(pad.category1id));
				userclassified.put("category2id", String.valueOf(pad.category2id));
				userclassified.put("category3id", String.valueOf(pad.category3id));
				userclassified.put("category4id", String.valueOf(pad.category4id));
				userclassified.put("category5id", String.valueOf(pad.category5id));
				userclassified.put("CityID", String.valueOf(pad.cityid));
				userclassified.put("Price", String.valueOf(pad.Price));
				JSONArray classifiedimages=new JSONArray();
				// Five image entries are always sent, in slot order from img1 to img5, whether or
				// not a slot was filled.
				for(String img : new String[]{pad.img1,pad.img2,pad.img3,pad.img4,pad.img5})
					classifiedimages.put(new JSONObject().put("imagedata", String.valueOf(img)));
				userclassified.put("classifiedimages", classifiedimages);
				JSONObject app=new JSONObject();
				app.put("username", String.valueOf(gs.username));
				app.put("password", String.valueOf(gs.password));
				app.put("appos", String.valueOf(gs.appos));
				app.put("appversion", String.valueOf(gs.appversion));
				app.put("deviceudid", String.valueOf(UUID));
				JSONObject request=new JSONObject();
				request.put("userclassified", userclassified);
				request.put("app", app);
				body=request.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// Returning "ERROR" routes a JSON build failure through the same branch in
				// onPostExecute as a failed network call.
				return "ERROR";
			}
			String recent=uc.postService(gs.URL+"PostClassified", body);
			return recent;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// The progress dialog is hidden before any branch runs, so it closes whatever the
	    	// outcome.
	    	uc.hideDialog(dialog);
	    	if(result.startsWith("ERROR"))
	    	{
	    		uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
	    	}
	    	else
	    	{
	    		try 
	    		{
					JSONObject StatusInfo=new JSONObject(result).getJSONObject("StatusInfo");
					// Success uses this class's ShowErrorDialog, whose OK button finishes the
					// activity. A "Limit Reached" StatusDescription, matched exactly, or any other
					// failure uses uc's dialog and keeps the screen open so the user can retry.
					if(StatusInfo.getString("Status").equals("1"))
						ShowErrorDialog(getResources().getString(R.string.successfulPostAd), context);
					else if(StatusInfo.getString("StatusDescription").equals("Limit Reached"))
						uc.ShowErrorDialog(getResources().getString(R.string.LimitReachedPostAd), context);
					else
						uc.ShowErrorDialog(getResources().getString(R.string.failedPostAd), context);
				} 
	    		catch (Exception e) 
	    		{
					e.printStackTrace();
					uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
				}
	    	}	    		
	    }
    }
	
	/**
	 * Shows a non-cancelable message whose only button, OK, dismisses it and finishes this
	 * activity; PostAdTask calls it only after a successful post.
	 */
	public void ShowErrorDialog(String message, Context context)
	{
		AlertDialog ad=new AlertDialog.Builder(context).create();  
		ad.setCancelable(false); 
		ad.setMessage(message);
	    ad.setButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
			}	    	
	    });
	    ad.show();  
	}
}
