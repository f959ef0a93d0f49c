/*
 * Offer rows: the title comes from OfferTitle or AOfferTitle, and each row also shows one offer
 * picture.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalbemex.entities.StoreOffersModel;

import java.util.List;

public class StoreOfferListAdapter extends StoreRowListAdapter<StoreOffersModel> {

	public StoreOfferListAdapter(Context context, int ResourceId, List<StoreOffersModel> items) {
		super(context, ResourceId, items);
	}

	@Override
	String getName(StoreOffersModel item) {
		return item.OfferTitle;
	}

	@Override
	String getNameAr(StoreOffersModel item) {
		return item.AOfferTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Images.get(0) is used as a complete URL, with no gs.ImgURL prefix. An offer whose Images
		// list is empty makes get(0) throw IndexOutOfBoundsException.
		showImage(row, items.get(position).Images.get(0));
		return row;
	}
}
