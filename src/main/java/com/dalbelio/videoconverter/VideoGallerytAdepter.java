package com.dalbelio.videoconverter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of VideoGalleryList. Each item is the folder key, "/-arc", then the path of the
 * folder's first video, if any: the cell shows the folder name with that video's thumbnail.
 */
public class VideoGallerytAdepter extends ArrayAdapter<String> {

	public VideoGallerytAdepter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.activity_list_item, android.R.id.text1,
				list == null ? new ArrayList<String>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String[] item = getItem(position).split("/-arc");
		((TextView) view.findViewById(android.R.id.text1)).setText(item[0]);
		((ImageView) view.findViewById(android.R.id.icon)).setImageBitmap(item.length > 1
				? ThumbnailUtils.createVideoThumbnail(item[1], MediaStore.Video.Thumbnails.MINI_KIND)
				: null);
		return view;
	}
}
