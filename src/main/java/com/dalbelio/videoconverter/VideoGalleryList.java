/*
 * Lists device videos grouped by folder, first as a grid of folders, then, on tap, as a list of
 * that folder's videos; tapping a video opens VideoConverterActivity with its path in the vfname
 * extra. GetVideoFiles loads in the background, and its post callback fills listHashMap and
 * allData before the grid is built. Each allData entry joins a folder key and a preview path with
 * "/-arc", and a grid tap splits it back to find that folder's list. Back from the list shows the
 * grid again.
 */
package com.dalbelio.videoconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.oblenex.trimmer.util.BaseFileLoader;
import net.oblenex.trimmer.util.GetVideoFiles;

public class VideoGalleryList extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.gallery_list);
		actionBar.setTitle("Videos");
		final GetVideoFiles getVideoFiles = new GetVideoFiles(this);
		getVideoFiles.executeForData("", "", new BaseFileLoader.onTaskNotify() {
			@Override
			public void onRunningNotify() {}
			@Override
			public void onPreNotify() {}
			@Override
			public void onPostNotify() {
				// Runs after loading; for key K each entry is K + "/-arc" + the first file's path,
				// or just K + "/-arc" for a folder with no files.
				listHashMap = getVideoFiles.getAllListByFolder();
				for (String key : listHashMap.keySet()) {
					if (listHashMap.get(key).size() > 0) {
						allData.add(key + "/-arc"
								+ listHashMap.get(key).get(0).getFilePath());
					} else
						allData.add(key + "/-arc");
				}
				refreshGalleryData();
			}
			@Override
			public void onCancelNotify() {}
		});
	}

	ArrayList<String> allData = new ArrayList<String>();
	HashMap<String, ArrayList<BaseFileLoader.MusicObject>> listHashMap = new HashMap<String, ArrayList<BaseFileLoader.MusicObject>>();

	private void refreshGalleryData() {
		findViewById(R.id.listView_gallery_list).setVisibility(View.GONE);
		findViewById(R.id.gridView_gallery_list).setVisibility(View.VISIBLE);
		GridView gridView = (GridView) findViewById(R.id.gridView_gallery_list);
		// With no folders, the no_data view stands in for the grid.
		if (allData == null || allData.size() == 0) {
			gridView.setEmptyView(findViewById(R.id.no_data));
		}
		gridView.setAdapter(new VideoGallerytAdepter(this, allData));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The text before the first "/-arc" is the folder key, which looks up that
				// folder's videos in listHashMap.
				refreshVideoList(listHashMap.get(allData.get(
						pos).split("/-arc")[0]));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshVideoList(final ArrayList<BaseFileLoader.MusicObject> list) {
		findViewById(R.id.listView_gallery_list).setVisibility(View.VISIBLE);
		findViewById(R.id.gridView_gallery_list).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.listView_gallery_list);
		// An empty folder shows the no_data view in place of the list.
		if (list == null || list.size() == 0) {
			listView.setEmptyView(findViewById(R.id.no_data));
		}
		listView.setAdapter(new GalleryListAdepter(getApplicationContext(),
				list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(VideoGalleryList.this, VideoConverterActivity.class);
				intent.putExtra("vfname", list.get(pos).getFilePath());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back from a folder's list rebuilds the grid instead of leaving; back from the grid
		// closes the screen.
		if (findViewById(R.id.listView_gallery_list).getVisibility() == View.VISIBLE) {
			refreshGalleryData();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home behaves like back; any other menu item closes the screen, and returning false
		// reports the item as not consumed here.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else
			finish();
		return false;
	}

}
