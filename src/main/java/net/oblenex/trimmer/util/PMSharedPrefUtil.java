/*
 * Reads and writes settings by key in the context's default SharedPreferences, fetching them anew
 * on each call so that no instance is kept.
 */
package net.oblenex.trimmer.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class PMSharedPrefUtil {

	/**
	 * The output folder used while no "folder" setting is stored.
	 */
	public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "VideoConverter";

	public static String getSetting(Context context, String key, String defValue) {
		// Gives defValue while the key has no stored value.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static boolean getBooleanSetting(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setSetting(Context context, String key, boolean value) {
		// commit writes before it returns, so a read right after sees the value; its success flag
		// is dropped.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
