/*
 * Shows StoreCategoryModel rows through StoreRowListAdapter, naming each one by StoreCategoryName
 * or, outside English, AStoreCategoryName; it shows no picture.
 */
package com.dalbemex.utility;

import android.content.Context;

import com.dalbemex.entities.StoreCategoryModel;

import java.util.List;

public class StoreCategoryListAdapter extends StoreRowListAdapter<StoreCategoryModel> {

	public StoreCategoryListAdapter(Context context, int ResourceId, List<StoreCategoryModel> items) {
		super(context, ResourceId, items);
	}

	@Override
	String getName(StoreCategoryModel item) {
		return item.StoreCategoryName;
	}

	@Override
	String getNameAr(StoreCategoryModel item) {
		return item.AStoreCategoryName;
	}
}
