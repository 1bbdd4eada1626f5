/*
 * Loads video entries from MediaStore into the inherited allMusicFiles list, the same way the
 * audio loader does. executeForData() builds a selection with the duration floor and an optional
 * name filter. makeQueryAsync then queries the external and internal video tables, merges the
 * results and adds one MusicObject per row, each with a null URI and an empty artist and album.
 * Unlike the audio loader, the task leaves datacursor open and managed by the activity, for
 * destroyCursorData() or the activity to release. The caller's onPostNotify() runs once the rows
 * are in the list.
 */
package net.oblenex.trimmer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.ArrayList;

public class GetVideoFiles extends BaseFileLoader {

	/**
	 * Projection for both video tables; the last entry is the table's content URI in double quotes
	 * rather than a column name.
	 */
	@SuppressWarnings("deprecation")
	private static final String[] INTERNAL_COLUMNS = new String[] { VideoColumns._ID, VideoColumns.DATA,
	        VideoColumns.TITLE, VideoColumns.ARTIST, VideoColumns.ALBUM, VideoColumns.DISPLAY_NAME,
	        VideoColumns.DURATION, "\"" + MediaStore.Video.Media.INTERNAL_CONTENT_URI + "\"", };

	@SuppressWarnings("deprecation")
	private static final String[] EXTERNAL_COLUMNS = new String[] { VideoColumns._ID, VideoColumns.DATA,
	        VideoColumns.TITLE, VideoColumns.ARTIST, VideoColumns.ALBUM, VideoColumns.DISPLAY_NAME,
	        VideoColumns.DURATION, "\"" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "\"", };

	/**
	 * Removes by identity, because MusicObject keeps Object's equals().
	 */
	public void deleteObject(MusicObject object) {
		allMusicFiles.remove(object);
	}

	public GetVideoFiles(Activity context) {
		this.context = context;
	}

	/**
	 * Each call appends to allMusicFiles without clearing it first.
	 */
	public void executeForData(String filter, String orderBy, onTaskNotify notify) {
		mTaskNotify = notify;
		String selection;
		// Example: the filter "a'b" gives _display_name LIKE '%a''b%' and duration>10000.
		if (filter != null && filter.length() > 0) {
			// single quotes are doubled so the filter stays inside the SQL literal
			selection = VideoColumns.DISPLAY_NAME + " LIKE '%" + filter.replace("'", "''") + "%'" + " and "
			        + VideoColumns.DURATION + ">" + MIN_DURATION_FORMEDIA;
		} else {
			selection = VideoColumns.DURATION + ">" + MIN_DURATION_FORMEDIA;
		}
		new makeQueryAsync().execute(selection);
	}

	private Cursor createCursor(Activity context, String selection) {

		ArrayList<String> args = new ArrayList<String>();
		String[] argsArray = args.toArray(new String[args.size()]);
		// External rows come first.
		Cursor c = new MergeCursor(new Cursor[] {
		        getExternalVideoCursor(context, selection, argsArray),
		        getInternalVideoCursor(context, selection, argsArray), });
		// The activity keeps managing this cursor after the task ends, because doInBackground does
		// not close it.
		context.startManagingCursor(c);
		return c;
	}

	private Cursor getInternalVideoCursor(Activity context, String selection, String[] selectionArgs) {
		return context.getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS,
		        selection, selectionArgs, mOrderBy);
	}

	private Cursor getExternalVideoCursor(Activity context, String selection, String[] selectionArgs) {
		return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS,
		        selection, selectionArgs, mOrderBy);
	}

	/**
	 * Returns null for every path, so every video entry has a null file URI.
	 */
	private Uri getThumbUri(String filePath) {
		return null;

	}

	public class makeQueryAsync extends AsyncTask<String, Void, Void> {
		ProgressDialog mProgressDialog;

		@Override
		protected Void doInBackground(String... selections) {

			// creates a cursor and retrieves all video files
			datacursor = createCursor(context, selections[0]);
			// Nothing is added when neither table returns any rows.
			if (datacursor.moveToFirst()) {
				do {
					// creates a music object
					String filename = "";
					// If the DATA column is missing, the exception is logged and filename stays
					// "", which gives a file size of 0.
					try {
						int fileNameIndex = datacursor.getColumnIndexOrThrow(VideoColumns.DATA);
						filename = datacursor.getString(fileNameIndex);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

					allMusicFiles.add(new MusicObject(getThumbUri(filename), getString(datacursor,
					        VideoColumns.DISPLAY_NAME), "", "", filename));
				} while (datacursor.moveToNext());
			}
			// datacursor is still open at this point; destroyCursorData() closes it.
			return null;

		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and the user cannot cancel it; the listener below runs
			// when onPostExecute cancels the dialog.
			mProgressDialog = ProgressDialog.show(context, "Video Searching...", "Please Wait", true, false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					makeQueryAsync.this.cancel(true);

				}

			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			if (mTaskNotify != null) {
				// Tells the caller that the list is filled.
				mTaskNotify.onPostNotify();
			}

		}

	}

}
