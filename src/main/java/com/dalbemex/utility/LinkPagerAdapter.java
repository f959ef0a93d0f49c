/*
 * Builds the image URL list from ads once, during construction, and passes it to
 * ClassifiedDetailPagerAdapter with the classified_detail_item_tab layout. Page n shows the image
 * of the ad at index n, and tapping it opens that ad's link.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalbemex.findq8.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ad images, as ClassifiedDetailPagerAdapter shows them; a tap on a page opens its ad's
 * link.
 */
public abstract class LinkPagerAdapter<T> extends ClassifiedDetailPagerAdapter {

	List<T> ads;

	public LinkPagerAdapter(Context context, List<T> ads) {
		this(context, ads, new ArrayList<String>());
	}

	private LinkPagerAdapter(Context context, List<T> ads, List<String> imageURLs) {
		super(context, imageURLs, R.layout.classified_detail_item_tab);
		this.ads = ads;
		// getImageURL runs in this constructor, before a subclass's own field initialisers have
		// run, so implementations may use only the ad they are given.
		for (T ad : ads)
			imageURLs.add(getImageURL(ad));
	}

	abstract String getImageURL(T ad);

	abstract String getLink(T ad);

	@Override
	public Object instantiateItem(View collection, final int position) {
		View view = (View) super.instantiateItem(collection, position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getLink(ads.get(position)))));
			}
		});
		return view;
	}
}
