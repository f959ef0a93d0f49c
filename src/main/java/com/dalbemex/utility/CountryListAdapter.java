/*
 * Builds rows for countries, each showing a name and a country code. The name is the English one
 * when the device locale language is "en" and the Arabic one otherwise. No images are loaded.
 */
package com.dalbemex.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbemex.entities.CountryCodeModel;
import com.dalbemex.findq8.R;

import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends ArrayAdapter<String> {
	
	Context context;	
	GlobalState gs;
	int ResourceId = -1;
	List<CountryCodeModel> items = null;	
	LayoutInflater inflater;
	String lang = "en";
	Locale current;


	public CountryListAdapter(Context context, int ResourceId, List<CountryCodeModel> items) {
		// The array sized items.size() only supplies getCount; row data comes from items.
		super(context, ResourceId, new String[items.size()]);
		this.items = items;
		this.context = context;
		this.ResourceId = ResourceId;
		gs = GlobalState.GetGlobalState();
		current = context.getResources().getConfiguration().locale;
		lang = current.getLanguage();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(convertView == null)
			row = inflater.inflate(ResourceId, parent, false);
		
			
		row.setId(position);
			TextView cname = (TextView) row.findViewById(R.id.cname);
			// Every language other than "en" selects CnameAr.
			if (lang.equals("en")){
				cname.setText(items.get(position).Cname);
			}
			else		
			{
				cname.setText(items.get(position).CnameAr);
			}
			
			TextView code = (TextView) row.findViewById(R.id.code);
			// The code is shown the same way in every language.
			code.setText(items.get(position).CCode);		

		return row;
	}	
}
