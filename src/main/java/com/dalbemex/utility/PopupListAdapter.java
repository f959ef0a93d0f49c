/*
 * Plain string ArrayAdapter for popup lists; with this constructor the ResourceId layout must
 * itself be a TextView.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class PopupListAdapter extends ArrayAdapter<String> {

	public PopupListAdapter(Context context, int ResourceId, List<String> items) {
		super(context, ResourceId, items);
	}
}
