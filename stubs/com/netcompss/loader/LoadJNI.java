// Replacement for ffmpeg4android's JNI loader: hands the command to Debian's ffmpeg program,
// writes its output to vk.log in the work folder and ends the log with the exit code.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LoadJNI {

	/**
	 * Starts the last line of vk.log, followed by ffmpeg's exit code.
	 */
	public static final String EXIT_CODE = "ffmpeg exit code: ";

	private Process process;

	/**
	 * Runs ffmpeg with cmd[1..] and waits for it to end.
	 */
	public void run(String[] cmd, String workFolder, Context context)
			throws CommandValidationException {
		if (cmd == null || cmd.length < 2 || !"ffmpeg".equals(cmd[0]))
			throw new CommandValidationException("Not an ffmpeg command");
		File log = new File(workFolder, "vk.log");
		int code;
		try {
			synchronized (this) {
				process = new ProcessBuilder(cmd).redirectErrorStream(true)
						.redirectOutput(log).start();
			}
			process.getOutputStream().close();
			code = process.waitFor();
		} catch (IOException | InterruptedException e) {
			code = -1;
		}
		try (Writer writer = new FileWriter(log, true)) {
			writer.write("\n" + EXIT_CODE + code + "\n");
		} catch (IOException e) {
		}
	}

	/**
	 * Ends a running ffmpeg; run then returns with its exit code.
	 */
	public synchronized void fExit(Context context) {
		if (process != null)
			process.destroy();
	}
}
