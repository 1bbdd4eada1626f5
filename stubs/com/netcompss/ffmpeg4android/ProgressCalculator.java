// Replacement for ffmpeg4android's ProgressCalculator: reads the progress of a run from the
// "Duration:" and the last "time=" that ffmpeg writes to vk.log.
package com.netcompss.ffmpeg4android;

import com.netcompss.loader.LoadJNI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {

	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

	private final String logPath;
	private double duration = 0;

	public ProgressCalculator(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * 0 while the duration or the time is not known yet, 100 once the run has ended.
	 */
	public int calcProgress() {
		String log = read(logPath);
		if (log.contains(LoadJNI.EXIT_CODE))
			return 100;
		if (duration == 0) {
			Matcher matcher = DURATION.matcher(log);
			if (matcher.find())
				duration = seconds(matcher);
		}
		double time = 0;
		Matcher matcher = TIME.matcher(log);
		while (matcher.find())
			time = seconds(matcher);
		if (duration == 0)
			return 0;
		return (int) Math.min(99, time * 100 / duration);
	}

	public void initCalcParamsForNextInter() {
		duration = 0;
	}

	private static double seconds(Matcher matcher) {
		return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
				+ Double.parseDouble(matcher.group(3));
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return "";
		}
	}
}
