/*
 * Binds AdsModel banners to LinkPagerAdapter: each page shows the ad's ImageURL, and a tap opens
 * its RedirectLink.
 */
package com.dalbemex.utility;

import android.content.Context;

import com.dalbemex.entities.AdsModel;

import java.util.List;

public class AdsPagerAdapter extends LinkPagerAdapter<AdsModel> {

	public AdsPagerAdapter(Context context, List<AdsModel> items) {
		super(context, items);
	}

	@Override
	String getImageURL(AdsModel ad) {
		return ad.ImageURL;
	}

	@Override
	String getLink(AdsModel ad) {
		return ad.RedirectLink;
	}
}
