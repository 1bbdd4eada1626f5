package net.oblenex.trimmer.util;

import java.io.File;

/**
 * File name, extension and size helpers for paths.
 */
public class Utils {

	/**
	 * The text after the last dot, for example "mp4" for "/sdcard/clip.mp4".
	 */
	public static String getFileExt(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * The size in bytes, 0 for a missing file.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * For example 512 gives "512 B" and 1536 gives "1.50 KB".
	 */
	public static String getFileSizeInFormat(long size) {
		if (size < 1024)
			return size + " B";
		int unit = (int) (Math.log(size) / Math.log(1024));
		return String.format("%.2f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}
}
