/*
 * Keeps a list of media entries, filled by subclasses into allMusicFiles, and builds views from
 * it: the whole list, maps grouped by artist, album or parent folder name, and a case-insensitive
 * name filter. Subclasses fill the list from a MediaStore cursor held in datacursor, using the
 * protected column readers and mOrderBy as the query sort. destroyCursorData() closes that cursor
 * if it is still open. MusicObject holds one entry and reads the file's size from disk when it is
 * built. MilliSeconds turns a millisecond count into clock text.
 */
package net.oblenex.trimmer.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class BaseFileLoader {

	/**
	 * One media entry; its values are set in the constructor and only exposed through getters.
	 */
	public class MusicObject {
		private Uri fileUri = null;
		private String fileName = "";
		private String folderPath = "";
		private long fileSize = 0;
		private String filePath = "";
		private String artistName = "";
		private String albumName = "";

		public MusicObject(Uri songId, String songName, String artistName, String albumName, String path) {
			fileUri = songId;
			fileName = songName;
			this.artistName = artistName;
			this.albumName = albumName;
			filePath = path;
			// The size is read once here from the file at filePath, so later changes to the file
			// on disk are not seen.
			fileSize = getFileSize(filePath);
		}

		/**
		 * Returns the file's length in bytes; File.length() gives 0 for a missing file, and any
		 * exception (such as a null path) also leaves 0.
		 */
		private long getFileSize(String file) {
			long l = 0;
			try {
				File f = new File(file);
				l = f.length();
			} catch (Exception e) {
			}
			return l;
		}

		public Uri getFileUri() {
			return fileUri;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFolderPath() {
			return folderPath;
		}

		public long getFileSize() {
			return fileSize;
		}

		public String getFilePath() {
			return filePath;
		}

		public String getArtistName() {
			return artistName;
		}

		public String getAlbumName() {
			return albumName;
		}

		@Override
		public String toString() {
			return "MusicObject [songName=" + fileName + ", artistName=" + artistName + ", albumName=" + albumName
			        + "]";
		}

	}

	public interface onTaskNotify {
		public void onPreNotify();

		public void onRunningNotify();

		public void onPostNotify();

		public void onCancelNotify();
	}

	public static class MilliSeconds {
		public static final int ONE_SECOND = 1000;
		public static final int ONE_MINUTE = 60 * ONE_SECOND;
		public static final int ONE_HOUR = 60 * ONE_MINUTE;

		/**
		 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss when it
		 * is at least one hour long.
		 */
		public static String toFormattedTime(int time) {
			// Example: 3725000 ms gives 1 hour, the remainder 125000 gives 2 minutes, and the
			// remainder 5000 gives 5 seconds, so "01:02:05"; 65000 ms has no hours and gives
			// "01:05".
			int hours = time / ONE_HOUR;
			time = time % ONE_HOUR;
			int minutes = time / ONE_MINUTE;
			time = time % ONE_MINUTE;
			int seconds = time / ONE_SECOND;
			if (hours > 0) {
				return String.format("%02d:%02d:%02d", hours, minutes, seconds);
			} else {
				return String.format("%02d:%02d", minutes, seconds);
			}
		}

	}

	/**
	 * Lower bound in milliseconds (10 seconds) that subclasses put in their selection, so that
	 * shorter items are skipped.
	 */
	protected static final int MIN_DURATION_FORMEDIA = 10000;

	/**
	 * Sort clause passed to each subclass query: display name, descending.
	 */
	protected String mOrderBy = MediaStore.Audio.Media.DISPLAY_NAME + " DESC";
	protected onTaskNotify mTaskNotify = null;
	Activity context = null;
	/**
	 * Cursor opened by a subclass's load task; that task may already have closed it.
	 */
	Cursor datacursor;

	protected ArrayList<MusicObject> allMusicFiles = new ArrayList<MusicObject>();

	public ArrayList<MusicObject> getAllFiles() {
		return allMusicFiles;
	}

	public void destroyCursorData() {
		if (datacursor != null && !(datacursor.isClosed())) {
			this.datacursor.close();
		}
	}

	public static final int SEARCH_BY_PLAYLIST = 0;
	public static final int SEARCH_BY_ALBUM = 1;
	public static final int SEARCH_BY_ARTIST = 2;
	public static final int SEARCH_BY_FOLDER = 3;
	public static final int SEARCH_OWN_FOLDER = 4;

	/**
	 * Returns an ArrayList for SEARCH_BY_PLAYLIST, a HashMap of lists for the other constants, and
	 * null for any other value, so callers must cast according to the constant they passed.
	 */
	public Object listSearchBy(int constant) {

		Object data = null;
		switch (constant) {
		case SEARCH_BY_PLAYLIST:
			data = getAllFiles();
			break;
		case SEARCH_BY_ALBUM:
			data = getAllListByAlbum();
			break;
		case SEARCH_BY_ARTIST:
			data = getAllListByArtist();
			break;
		case SEARCH_BY_FOLDER:
			data = getAllListByFolder();
			break;
		case SEARCH_OWN_FOLDER:
			data = getAllListByArtist("cynocraft");
			break;
		}
		return data;
	}

	/**
	 * Works like getAllListByFolder, but keeps only entries whose artist name equals artist
	 * exactly, including case.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByArtist(String artist) {
		HashMap<String, ArrayList<MusicObject>> data = new HashMap<String, ArrayList<MusicObject>>();
		String[] spliter;
		for (MusicObject mobj : allMusicFiles) {
			if (mobj.getArtistName().equals(artist)) {
				spliter = mobj.getFilePath().split("/");
				// The key is the second-to-last path segment, which is the name of the parent
				// folder.
				if (!data.containsKey(spliter[spliter.length - 2]))
					data.put(spliter[spliter.length - 2], new ArrayList<MusicObject>());
				data.get(spliter[spliter.length - 2]).add(mobj);
			}
		}
		return data;
	}

	/**
	 * Groups every entry by artist name; within each group, entries keep their list order.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByArtist() {
		HashMap<String, ArrayList<MusicObject>> data = new HashMap<String, ArrayList<MusicObject>>();
		for (MusicObject mobj : allMusicFiles) {
			if (!data.containsKey(mobj.getArtistName()))
				data.put(mobj.getArtistName(), new ArrayList<MusicObject>());
			data.get(mobj.getArtistName()).add(mobj);
		}
		return data;
	}

	/**
	 * Groups every entry by album name, the same way as the grouping by artist.
	 */
	public HashMap<String, ArrayList<MusicObject>> getAllListByAlbum() {
		HashMap<String, ArrayList<MusicObject>> data = new HashMap<String, ArrayList<MusicObject>>();
		for (MusicObject mobj : allMusicFiles) {
			if (!data.containsKey(mobj.getAlbumName()))
				data.put(mobj.getAlbumName(), new ArrayList<MusicObject>());
			data.get(mobj.getAlbumName()).add(mobj);
		}
		return data;
	}

	public HashMap<String, ArrayList<MusicObject>> getAllListByFolder() {
		HashMap<String, ArrayList<MusicObject>> data = new HashMap<String, ArrayList<MusicObject>>();
		String[] spliter;
		for (MusicObject mobj : allMusicFiles) {
			// Example: "/sdcard/Music/a.mp3" splits into "", "sdcard", "Music" and "a.mp3", so the
			// key is "Music". The path needs at least one '/', or the index becomes negative and
			// throws. Folders with the same name under different parents share one key.
			spliter = mobj.getFilePath().split("/");
			if (!data.containsKey(spliter[spliter.length - 2]))
				data.put(spliter[spliter.length - 2], new ArrayList<MusicObject>());
			data.get(spliter[spliter.length - 2]).add(mobj);
		}
		return data;
	}

	public ArrayList<MusicObject> getAllFilesByfilter(String nameSearch) {
		ArrayList<MusicObject> data = new ArrayList<MusicObject>();
		// Quoting makes regex characters in the search text literal, so "a.b" matches only a real
		// dot.
		String escapedFragment = Pattern.quote(nameSearch);
		String fragmentAnywhereInString = ".*" + escapedFragment + ".*";
		// (?i) makes the match ignore case, and the surrounding .* let the text appear anywhere,
		// because matches() must cover the whole name; for example, "beat" matches "Big Beat.mp3".
		String caseInsensitiveFragment = "(?i)" + fragmentAnywhereInString;
		for (MusicObject mOj : allMusicFiles) {
			if (mOj.getFileName().matches(caseInsensitiveFragment)) {
				data.add(mOj);
			}
		}
		return data;
	}

	private int getInt(Cursor cursor, String columnName) {
		// Throws IllegalArgumentException if the column is not in the cursor's projection.
		int index = cursor.getColumnIndexOrThrow(columnName);
		return cursor.getInt(index);
	}

	protected long getLong(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndexOrThrow(columnName);
		return cursor.getLong(index);
	}

	protected String getString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndexOrThrow(columnName);
		return cursor.getString(index);
	}

	protected String getTime(Cursor cursor, String columnName) {
		// Reads the column as an int count of milliseconds and formats it with
		// MilliSeconds.toFormattedTime.
		int time = getInt(cursor, columnName);
		return MilliSeconds.toFormattedTime(time);
	}

}
