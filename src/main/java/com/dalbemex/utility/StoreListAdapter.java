/*
 * Store rows: the name comes from StoreName or AStoreName, and each row also loads the store's
 * logo.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalbemex.entities.StoreModel;

import java.util.List;

public class StoreListAdapter extends StoreRowListAdapter<StoreModel> {

	public StoreListAdapter(Context context, int ResourceId, List<StoreModel> items) {
		super(context, ResourceId, items);
	}

	@Override
	String getName(StoreModel item) {
		return item.StoreName;
	}

	@Override
	String getNameAr(StoreModel item) {
		return item.AStoreName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// StoreLogoLoc is appended to gs.ImgURL. showImage runs after super.getView, so the row is
		// already inflated and named when the picture request starts.
		showImage(row, gs.ImgURL + items.get(position).StoreLogoLoc);
		return row;
	}
}
