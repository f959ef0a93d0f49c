/*
 * Supplies ViewPager pages that each show one image from a list of full image URLs. Each page is
 * inflated from the layout id given to the constructor and added to the pager. Its image is loaded
 * through the shared ImageLoader, with a spinner shown until the load ends. The page view itself
 * is the key object that the pager uses to find and remove the page later. The loader is set up
 * only if nothing has set it up before.
 */
package com.dalbemex.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
import java.util.ArrayList;
import java.util.List;

public class ClassifiedDetailPagerAdapter extends PagerAdapter{

	Context context = null;
	/**
	 * Replaced by the list passed to the constructor, so this initial empty list is never used.
	 */
	private List<String> items = new ArrayList<String>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	GlobalState gs;
	UtilityClass uc;
	int resourceid;
	Dialog loadingDialog;
	DisplayImageOptions options;
	File cacheDir;

	public ClassifiedDetailPagerAdapter(Context context, List<String> items, int res) {
		this.context = context;
		this.items = items;
		this.gs = GlobalState.GetGlobalState();
		this.uc = new UtilityClass();
		this.resourceid = res;
		
		// Empty URIs show ic_launcher here, while the list adapters show the splash drawable.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())		
		.build();		
		// Sets up the loader only if it has not been set up already, so a configuration made
		// earlier by another adapter stays in effect.
		if(!imageLoader.isInited()){
			imageLoader.init(config);
		}
	}	

	/**
	 * Removes the same view that instantiateItem returned as this page's key.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null parent means the layout root's own layout params are not applied.
		View view = inflater.inflate(resourceid, null);

		final ImageView icon = (ImageView) view.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);

		// Each item is used as the complete URL, with no gs.ImgURL prefix.
		imageLoader.displayImage(items.get(position), icon, options, new ImageLoadingListener() {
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
				// A cancelled load also shows image_fail, unlike the list adapters, which leave
				// the icon as it is.
				icon.setImageResource(R.drawable.image_fail);
			}
		});		

		((ViewPager) collection).addView(view, 0);

		// The page view is returned as the key, which is what isViewFromObject compares against.
		return view;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A reference comparison is enough because the key is the view itself.
		return view == object;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
