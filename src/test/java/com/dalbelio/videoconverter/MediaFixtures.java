package com.dalbelio.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the phone supplies in the tests: MediaStore rows, videos made with Debian's ffmpeg, and a
 * main looper that runs what background work posts to it.
 */
public class MediaFixtures {

	/**
	 * Answers MediaStore's authority "media": the rows for external queries, none for internal
	 * ones. Each row is _data, _display_name, duration.
	 */
	public static class Provider extends ContentProvider {
		public static final List<String> selections = new ArrayList<String>();
		static Object[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			selections.add(selection);
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_display_name", "duration", "album_id" });
			if (uri.getPath().startsWith("/external"))
				for (Object[] row : rows)
					cursor.addRow(new Object[] { row[0], row[1], row[2], 1 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Points the "folder" setting, where conversions and VideoList look, at the folder.
	 */
	@SuppressWarnings("deprecation")
	public static void outputFolder(Context context, File folder) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("folder", folder.getPath()).commit();
	}

	public static void mediaStore(Object[]... rows) {
		Provider.rows = rows;
		Provider.selections.clear();
		Robolectric.setupContentProvider(Provider.class, "media");
	}

	/**
	 * A 3 s 320x240 video with sound, or that clip looped to 10 minutes.
	 */
	public static File video(File file, boolean looped) throws Exception {
		File clip = looped ? new File(file.getParent(), "clip-" + file.getName()) : file;
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi",
				"-i", "sine", "-t", "3", clip.getPath());
		if (looped)
			run("ffmpeg", "-v", "error", "-y", "-stream_loop", "199", "-i", clip.getPath(), "-c", "copy",
					file.getPath());
		return file;
	}

	static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
