/*
 * Binds each RootDataobj to a two-line system row, with its name in the upper line and its already
 * formatted size string in the lower one.
 */
package com.bsrsoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of VideoList: file name and size.
 */
public class SmsListAdepter extends ArrayAdapter<RootDataobj> {

	public SmsListAdepter(Context context, ArrayList<RootDataobj> list) {
		// A null list becomes an empty one, so getCount is 0 rather than failing.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1,
				list == null ? new ArrayList<RootDataobj>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).size);
		return view;
	}
}
