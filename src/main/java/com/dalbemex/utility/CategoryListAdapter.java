/*
 * Builds list rows for categories. Each row shows a name and an icon that loads from the network
 * with a spinner while it loads. The name is the English one when the device locale language is
 * "en" and the Arabic one otherwise. The image URL is gs.ImgURL followed by the item's ImageLoc.
 * Each construction sets up the shared ImageLoader with a disc cache of unlimited size.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbemex.entities.CategoriesModel;
import com.dalbemex.findq8.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CategoryListAdapter extends ArrayAdapter<String> {
	
	Context context;	
	GlobalState gs;
	int ResourceId = -1;
	List<CategoriesModel> items = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater inflater;
	String lang = "en";
	Locale current;
	DisplayImageOptions options;
	File cacheDir;


	public CategoryListAdapter(Context context, int ResourceId, List<CategoriesModel> items) {
		// The array only sets the row count, here items.size() nulls; items added to the list
		// later are not counted.
		super(context, ResourceId, new String[items.size()]);
		this.items = items;
		this.context = context;
		this.ResourceId = ResourceId;
		gs = GlobalState.GetGlobalState();
		current = context.getResources().getConfiguration().locale;
		// The language comes from the device configuration, not from any stored app preference.
		lang = current.getLanguage();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Items with an empty URI show the splash drawable, and each view is cleared before it
		// loads.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.splash)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// This directory name is also used by ClassifiedDetailPagerAdapter; ClassifiedListAdapter
		// uses a different one.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())		
		.build();

		// Called on every construction with no isInited check, unlike
		// ClassifiedDetailPagerAdapter.
		imageLoader.init(config);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses a recycled row when one is given, and inflates a new one only when none is.
		if(convertView == null)
			row = inflater.inflate(ResourceId, parent, false);
		
			
			row.setId(position);
			TextView merchant = (TextView) row.findViewById(R.id.categories_merchant);
			// Any language other than "en", for example "ar", falls to CategoryNameAr.
			if (lang.equals("en")){
				merchant.setText(items.get(position).CategoryName);
			}
			else
			{
				merchant.setText(items.get(position).CategoryNameAr);
			}
			
			final ImageView icon = (ImageView) row.findViewById(R.id.categories_image);
			final ProgressBar spinner = (ProgressBar) row.findViewById(R.id.loading);

			imageLoader.displayImage(gs.ImgURL + items.get(position).ImageLoc, icon, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// A failed load replaces the icon with image_fail; a cancelled load only hides
					// the spinner.
					icon.setImageResource(R.drawable.image_fail);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					spinner.setVisibility(View.GONE);
				}
			});		

		return row;
	}	

}
