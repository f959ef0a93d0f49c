/*
 * Builds rows for classified ads. Each row shows the ad's description and the first of its image
 * URLs. An image is loaded only when the ad has at least one image, with a spinner shown during
 * the load. Each construction sets up the shared ImageLoader with its own cache directory name.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbemex.entities.ClassifiedDetailModel;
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

public class ClassifiedListAdapter extends ArrayAdapter<String> {	
	Context context;	
	GlobalState gs;
	int ResourceId = -1;
	List<ClassifiedDetailModel> items = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater inflater;
	DisplayImageOptions options;
	File cacheDir;

	public ClassifiedListAdapter(Context context, int ResourceId,
			List<ClassifiedDetailModel> items) {
		// The placeholder array only fixes the row count at items.size().
		super(context, ResourceId, new String[items.size()]);
		this.items = items;
		this.context = context;
		this.ResourceId = ResourceId;
		gs = GlobalState.GetGlobalState();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.splash)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// The directory name differs from the one the category and pager adapters use.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader12/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())		
		.build();

		// Runs on every construction with no isInited check on the shared loader.
		imageLoader.init(config);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (convertView == null)
			row = inflater.inflate(ResourceId, parent, false);
		final ImageView icon = (ImageView) row.findViewById(R.id.categories_image);
		// Clearing the recycled icon first keeps an earlier item's picture from showing on this
		// row.
		icon.setImageDrawable(null);
		row.setId(position);
		TextView merchant = (TextView) row.findViewById(R.id.categories_merchant);
		merchant.setText(items.get(position).Description);

		// Only Images.get(0) is shown; an ad with no images gets a blank icon.
		if(items.get(position).Images.size()>0){	
			// The log tag includes the position, for example "ImgURL3" for the fourth row.
			Log.i("ImgURL"+String.valueOf(position), items.get(position).Images.get(0));
			final ProgressBar spinner = (ProgressBar) row.findViewById(R.id.loading);
			// The URL is used as stored, with no gs.ImgURL prefix.
			imageLoader.displayImage(items.get(position).Images.get(0), icon, options, new ImageLoadingListener() {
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
					// Cancellation hides the spinner and leaves the icon as it is.
					spinner.setVisibility(View.GONE);
				}
			});		
		} else {
			// A reused row drops the load that it started for an earlier item.
			imageLoader.cancelDisplayTask(icon);
		}
		return row;
	}	
}
