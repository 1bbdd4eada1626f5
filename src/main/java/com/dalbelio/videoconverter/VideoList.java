/*
 * Lists the files in the folder stored under the "folder" preference, skipping directories and
 * .lic and .log files, and rebuilds the list on every resume. Tapping an entry opens a dialog with
 * a video thumbnail. From there the file can be deleted, which refreshes the list, or played in
 * ConvertedVideo, first showing the interstitial ad when one is loaded.
 */
package com.dalbelio.videoconverter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bsrsoft.adapter.RootDataobj;
import com.bsrsoft.adapter.SmsListAdepter;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;

import net.oblenex.trimmer.util.PMSharedPrefUtil;
import net.oblenex.trimmer.util.Utils;

public class VideoList extends BaseActivity {
	/**
	 * Replaced on each refresh; click positions index this list, which is the same one handed to
	 * the adapter.
	 */
	ArrayList<RootDataobj> allData = new ArrayList<RootDataobj>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.gallery_list);
		actionBar.setTitle("Video List");
	}

	@Override
	protected void onResume() {
		refreshVideoList();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshVideoList() {
		allData = getListFiles();
		ListView mListView = (ListView) findViewById(R.id.listView_gallery_list);
		// An empty folder makes the ListView show the no_data view.
		if (allData == null || allData.size() == 0) {
			mListView.setEmptyView(findViewById(R.id.no_data));
		}
		mListView.setAdapter(new SmsListAdepter(getApplicationContext(),
				allData));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				showPlayDeleteDialog(allData.get(position).name, allData.get(position).url, position);
			}

		});
	}

	private ArrayList<RootDataobj> getListFiles() {
		File parentDir = new File(PMSharedPrefUtil.getSetting(this,
				"folder", PMSharedPrefUtil.DEFAULT_PATH)
				+ "/");
		ArrayList<RootDataobj> allData = new ArrayList<RootDataobj>();
		// listFiles returns null when the folder is missing or not a directory, which leaves the
		// list empty.
		File[] allFile = parentDir.listFiles();
		if (allFile != null) {
			for (File file : allFile) {
				// Directories get no entry, and neither do .lic and .log files, such as the vk.log
				// the rendering classes place in this folder.
				if (file.isDirectory())
					continue;
				else if (file.getName().endsWith(".lic")
						|| file.getName().endsWith(".log"))
					continue;
				else
					allData.add(new RootDataobj(file.getName(), parentDir
							.getAbsolutePath()
							+ "/" + file.getName(), true, Utils
							.getFileSizeInFormat(file.length())));
			}
		}

		return allData;
	}

	private void showPlayDeleteDialog(String name, final String path, int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name);
		try {
			// Any exception while making the icon is printed, and the dialog shows without the
			// icon.
			Bitmap bMap = ThumbnailUtils.createVideoThumbnail(
					allData.get(pos).url, MediaStore.Video.Thumbnails.MINI_KIND);
			builder.setIcon(new BitmapDrawable(bMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setMessage("Delete or play.\n"
				+ "Video File Will Be Deleted from your Device permenently.\n"
				+ "Are you sure want to delete?");
		// Button roles: positive is Cancel, negative is Delete, neutral is Play.
		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Delete",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File ff = new File(path);
						if (ff.exists()) {
							// The list is rebuilt whether or not the file existed or was removed.
							ff.delete();
						}
						refreshVideoList();
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("Play", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// With an ad loaded, ConvertedVideo starts only when the ad closes, after
				// createFullScreenAd; otherwise it starts at once. Both paths pass pre as "no" and
				// the file path as current.
				if (interstitial.isLoaded()) {
					interstitial.show();
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							createFullScreenAd();
							Intent intent = new Intent(getApplicationContext(),
									ConvertedVideo.class);
							intent.putExtra("pre", "no");
							intent.putExtra("current", path);
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(getApplicationContext(),
							ConvertedVideo.class);
					intent.putExtra("pre", "no");
					intent.putExtra("current", path);
					startActivity(intent);
				}

				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
