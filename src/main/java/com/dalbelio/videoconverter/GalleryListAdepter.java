/*
 * Binds each BaseFileLoader.MusicObject to a two-line system row: the file name above, and the
 * byte size below as formatted by Utils.getFileSizeInFormat.
 */
package com.dalbelio.videoconverter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.oblenex.trimmer.util.BaseFileLoader;
import net.oblenex.trimmer.util.Utils;

/**
 * Rows of a folder's videos in VideoGalleryList: file name and size.
 */
public class GalleryListAdepter extends ArrayAdapter<BaseFileLoader.MusicObject> {

	public GalleryListAdepter(Context context, ArrayList<BaseFileLoader.MusicObject> list) {
		// A null list becomes an empty one, so the adapter shows no rows instead of failing.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1,
				list == null ? new ArrayList<BaseFileLoader.MusicObject>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Fetched once and used for both lines; a size of 2048 gives unit 1 and shows "2.00 KB".
		BaseFileLoader.MusicObject item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getFileName());
		((TextView) view.findViewById(android.R.id.text2)).setText(Utils
				.getFileSizeInFormat(item.getFileSize()));
		return view;
	}
}
