/*
 * Binds AdCategoryModel banners to LinkPagerAdapter, taking each page's image from ImageURL and
 * its tap target from RedirectURL rather than RedirectLink.
 */
package com.dalbemex.utility;

import android.content.Context;

import com.dalbemex.entities.AdCategoryModel;

import java.util.List;

public class CategoryAdPagerAdapter extends LinkPagerAdapter<AdCategoryModel> {

	public CategoryAdPagerAdapter(Context context, List<AdCategoryModel> items) {
		super(context, items);
	}

	@Override
	String getImageURL(AdCategoryModel ad) {
		return ad.ImageURL;
	}

	@Override
	String getLink(AdCategoryModel ad) {
		return ad.RedirectURL;
	}
}
