// Replacement for ffmpeg4android's GeneralUtils: the folder, file and vk.log helpers that
// RenderingModelClass calls. No licence can be had here, so isLicenseValid always refuses.
package com.netcompss.ffmpeg4android;

import android.app.Activity;
import android.content.Context;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GeneralUtils {

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}

	/**
	 * A file that is already in the folder is left as it is.
	 */
	public static void copyFileToFolder(String filePath, String folderPath) throws IOException {
		File source = new File(filePath);
		File target = new File(folderPath, source.getName());
		if (!target.getCanonicalFile().equals(source.getCanonicalFile()))
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Reads the exit code that LoadJNI writes at the end of the log.
	 */
	public static String getReturnCodeFromLog(String logPath) {
		String log = ProgressCalculator.read(logPath);
		int at = log.lastIndexOf(LoadJNI.EXIT_CODE);
		if (at >= 0 && log.substring(at + LoadJNI.EXIT_CODE.length()).trim().equals("0"))
			return "Transcoding Status: Finished OK";
		return "Transcoding Status: Failed";
	}

	/**
	 * Copies each ".lic" asset that is not in the work folder yet.
	 */
	public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
		try {
			for (String name : activity.getAssets().list("")) {
				File target = new File(workFolder, name);
				if (name.endsWith(".lic") && !target.exists()) {
					try (InputStream in = activity.getAssets().open(name)) {
						Files.copy(in, target.toPath());
					}
				}
			}
		} catch (IOException e) {
		}
	}

	public static boolean isLicenseValid(Context context, String workFolder) {
		return false;
	}
}
