/*
 * Adapts a list of models to rows of one layout. The constructor gives ArrayAdapter a null-filled
 * String array of the same length only so that getCount matches, reads the locale, and configures
 * the image loader. getView then inflates or reuses a row and sets its categories_merchant text
 * from getName or getNameAr. Subclasses that want a picture call showImage on the returned row.
 * items is read for every position, so its size must match the count fixed at construction.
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

/**
 * Rows of the store screens, laid out as CategoryListAdapter lays out category rows: the English
 * or Arabic name by the locale, and through showImage a picture for the models that have one.
 */
public abstract class StoreRowListAdapter<T> extends ArrayAdapter<String> {
	
	GlobalState gs;
	int ResourceId = -1;
	List<T> items = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater inflater;
	String lang = "en";
	DisplayImageOptions options;


	public StoreRowListAdapter(Context context, int ResourceId, List<T> items) {
		// The array holds no data: its length sets the count and getView never reads it, so rows
		// come from items alone.
		super(context, ResourceId, new String[items.size()]);
		this.items = items;
		this.ResourceId = ResourceId;
		gs = GlobalState.GetGlobalState();
		// The language is read once, so changing the locale while the adapter lives does not
		// change which name getView picks.
		lang = context.getResources().getConfiguration().locale.getLanguage();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.splash)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())		
		.build();

		// imageLoader is the process-wide ImageLoader.getInstance(), so this disc cache setup is
		// shared with every other user of the loader, not just this adapter.
		imageLoader.init(config);
	}
	
	abstract String getName(T item);

	abstract String getNameAr(T item);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(convertView == null)
			row = inflater.inflate(ResourceId, parent, false);
		
		// The id is reset on every bind, so a recycled row's id always equals the position it now
		// shows.
		row.setId(position);
		TextView merchant = (TextView) row.findViewById(R.id.categories_merchant);
		// Only the exact language code "en" uses getName; every other language uses getNameAr.
		if (lang.equals("en")){
			merchant.setText(getName(items.get(position)));
		}
		else
		{
			merchant.setText(getNameAr(items.get(position)));
		}
		return row;
	}	

	/**
	 * The row layout must contain both categories_image and loading. The spinner is shown when
	 * loading starts and hidden on completion, failure or cancellation, and a failure also sets
	 * image_fail.
	 */
	void showImage(View row, String url) {
		final ImageView icon = (ImageView) row.findViewById(R.id.categories_image);
		final ProgressBar spinner = (ProgressBar) row.findViewById(R.id.loading);

		imageLoader.displayImage(url, icon, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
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
	}
}
