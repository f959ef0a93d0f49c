/*
 * Shows StoreSubCategoryModel rows through StoreRowListAdapter, naming each by
 * StoreSubCategoryName or, outside English, AStoreSubCategoryName, with no picture.
 */
package com.dalbemex.utility;

import android.content.Context;

import com.dalbemex.entities.StoreSubCategoryModel;

import java.util.List;

public class StoreSubCategoryListAdapter extends StoreRowListAdapter<StoreSubCategoryModel> {

	public StoreSubCategoryListAdapter(Context context, int ResourceId, List<StoreSubCategoryModel> items) {
		super(context, ResourceId, items);
	}

	@Override
	String getName(StoreSubCategoryModel item) {
		return item.StoreSubCategoryName;
	}

	@Override
	String getNameAr(StoreSubCategoryModel item) {
		return item.AStoreSubCategoryName;
	}
}
