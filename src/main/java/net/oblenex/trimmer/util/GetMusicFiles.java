/*
 * Loads audio entries from MediaStore into the inherited allMusicFiles list on a background task.
 * executeForData() builds an SQL selection that keeps only items longer than
 * MIN_DURATION_FORMEDIA, optionally filters by display name, and then starts makeQueryAsync. The
 * task shows a progress dialog and merges the external and internal audio queries into one cursor.
 * It turns each row into a MusicObject, closes the cursor and then calls the caller's
 * onPostNotify(). The list is complete when that notification runs.
 */
package net.oblenex.trimmer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.util.ArrayList;

public class GetMusicFiles extends BaseFileLoader {

	/**
	 * Projection for both audio tables; the last entry is the table's content URI wrapped in
	 * double quotes rather than a column name.
	 */
	@SuppressWarnings("deprecation")
	private static final String[] INTERNAL_COLUMNS = new String[] { AudioColumns._ID, AudioColumns.DATA,
	        AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.IS_RINGTONE,
	        AudioColumns.IS_ALARM, AudioColumns.DISPLAY_NAME, AudioColumns.IS_NOTIFICATION, AudioColumns.IS_MUSIC,
	        AudioColumns.ALBUM_ID, AudioColumns.DURATION, "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"", };

	@SuppressWarnings("deprecation")
	private static final String[] EXTERNAL_COLUMNS = new String[] { AudioColumns._ID, AudioColumns.DATA,
	        AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.IS_RINGTONE,
	        AudioColumns.IS_ALARM, AudioColumns.DISPLAY_NAME, AudioColumns.IS_NOTIFICATION, AudioColumns.IS_MUSIC,
	        AudioColumns.ALBUM_ID, AudioColumns.DURATION, "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", };

	/**
	 * Removes by equals(), which MusicObject does not override, so the caller must pass the same
	 * instance that is in the list.
	 */
	public void deleteObject(MusicObject object) {
		allMusicFiles.remove(object);
	}

	public GetMusicFiles(Activity context) {
		this.context = context;
	}

	/**
	 * Rows are appended to allMusicFiles without clearing it first, so each call adds to earlier
	 * results.
	 */
	public void executeForData(String filter, String orderBy, onTaskNotify notify) {
		mTaskNotify = notify;
		String selection;
		// Example: the filter "rock'n" gives _display_name LIKE '%rock''n%' and duration>10000;
		// the % on both sides lets the text match anywhere in the name.
		if (filter != null && filter.length() > 0) {
			// single quotes are doubled so the filter stays inside the SQL literal
			selection = "_display_name LIKE '%" + filter.replace("'", "''") + "%'" + " and duration>"
			        + MIN_DURATION_FORMEDIA;
		} else {
			selection = AudioColumns.DURATION + ">" + MIN_DURATION_FORMEDIA;
		}
		// The selection is the task's only parameter, and doInBackground reads it as
		// selections[0].
		new makeQueryAsync().execute(selection);
	}

	private Cursor createCursor(Activity context, String selection) {

		ArrayList<String> args = new ArrayList<String>();
		// No selection arguments are used, so an empty array is passed to both queries.
		String[] argsArray = args.toArray(new String[args.size()]);
		// External rows come before internal rows in the merged cursor.
		Cursor c = new MergeCursor(new Cursor[] { getExternalAudioCursor(context, selection, argsArray),
		        getInternalAudioCursor(context, selection, argsArray), });
		// The activity manages the merged cursor until doInBackground stops managing it and closes
		// it.
		context.startManagingCursor(c);
		return c;
	}

	private Cursor getInternalAudioCursor(Activity context, String selection, String[] selectionArgs) {
		return context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS,
		        selection, selectionArgs, mOrderBy);
	}

	private Cursor getExternalAudioCursor(Activity context, String selection, String[] selectionArgs) {
		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS,
		        selection, selectionArgs, mOrderBy);
	}

	private Uri getThumbUri(Cursor cursor) {
		Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		return ContentUris.withAppendedId(sArtworkUri, getLong(cursor, AudioColumns.ALBUM_ID));
	}

	public class makeQueryAsync extends AsyncTask<String, Void, Void> {
		ProgressDialog mProgressDialog;

		@Override
		protected Void doInBackground(String... selections) {

			// creates a cursor and retrieves all music files
			datacursor = createCursor(context, selections[0]);
			// An empty result skips the loop and leaves the list unchanged.
			if (datacursor.moveToFirst()) {
				do {
					// creates a music object
					String filename = "";
					// If the DATA column is missing, the exception is logged and filename stays
					// "", which gives a file size of 0.
					try {
						int fileNameIndex = datacursor.getColumnIndexOrThrow(AudioColumns.DATA);
						filename = datacursor.getString(fileNameIndex);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

					// Artist and album are passed as "", so grouping by artist or album puts every
					// audio entry under the key "".
					allMusicFiles.add(new MusicObject(getThumbUri(datacursor), getString(datacursor,
					        AudioColumns.DISPLAY_NAME), "", "", filename));
				} while (datacursor.moveToNext());
			}
			// Closed here and no longer managed, so neither the activity's restart nor a later
			// destroyCursorData() touches it again.
			context.stopManagingCursor(datacursor);
			datacursor.close();
			return null;

		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and the user cannot cancel it (last argument false); its
			// cancel listener runs when onPostExecute() cancels the dialog.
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
			// Cancelling the dialog here also fires the listener set in onPreExecute, by which
			// time the background work has finished.
			mProgressDialog.cancel();
			if (mTaskNotify != null) {
				// This is the only notification sent, and it tells callers that the list is
				// filled.
				mTaskNotify.onPostNotify();
			}

		}

	}

}
