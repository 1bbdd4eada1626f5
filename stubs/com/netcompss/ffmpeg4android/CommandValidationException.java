// Replacement for ffmpeg4android's CommandValidationException: LoadJNI.run throws it for a
// command that is not an ffmpeg command.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {

	public CommandValidationException(String message) {
		super(message);
	}
}
