/*
 * Checks that VideoGalleryList groups MediaStore videos by folder into a grid, lists a tapped
 * folder's videos and opens the converter on one, and that back steps from list to grid to
 * closing. It also checks that an empty store shows the no-data view.
 */
package com.dalbelio.videoconverter;

import static com.dalbelio.videoconverter.MediaFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryListTest {

	private VideoGalleryList open() throws InterruptedException {
		VideoGalleryList activity = Robolectric.setupActivity(VideoGalleryList.class);
		GridView grid = (GridView) activity.findViewById(R.id.gridView_gallery_list);
		// The grid gets its adapter only once the videos are loaded, so the test waits and drains
		// the main looper meanwhile.
		idleUntil(() -> grid.getAdapter() != null);
		return activity;
	}

	@Test
	public void foldersShowAsAGridAndAFolderListsItsVideos() throws Exception {
		// Three videos in two folders: Movies holds a.mp4 and b.mp4 and DCIM holds c.mp4, hence
		// two cells.
		MediaFixtures.mediaStore(new Object[] { "/sdcard/Movies/a.mp4", "a.mp4", 20000 },
				new Object[] { "/sdcard/Movies/b.mp4", "b.mp4", 30000 },
				new Object[] { "/sdcard/DCIM/c.mp4", "c.mp4", 40000 });
		VideoGalleryList activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.gridView_gallery_list);
		ListView list = (ListView) activity.findViewById(R.id.listView_gallery_list);
		assertEquals(2, grid.getAdapter().getCount());
		// Folder order is not fixed, so the Movies cell is found by its "Movies/-arc" prefix,
		// which is the folder name before the adapter's separator.
		int movies = grid.getAdapter().getItem(0).toString().startsWith("Movies/-arc") ? 0 : 1;
		assertEquals("Movies", ((TextView) grid.getAdapter().getView(movies, null, grid)
				.findViewById(android.R.id.text1)).getText().toString());

		grid.performItemClick(null, movies, 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Movies lists its two videos, with b.mp4 at position 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b.mp4", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(android.R.id.text1)).getText().toString());
		list.performItemClick(null, 1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoConverterActivity.class.getName(), started.getComponent().getClassName());
		// The converter receives the video's full path, not just its file name.
		assertEquals("/sdcard/Movies/b.mp4", started.getStringExtra("vfname"));

		activity.onBackPressed();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noVideosShowsNoData() throws Exception {
		MediaFixtures.mediaStore();
		VideoGalleryList activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
	}
}
