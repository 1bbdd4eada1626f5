package com.dalbelio.videoconverter;

import android.media.MediaPlayer;

/**
 * The app-wide player. getInstance() is null while none was made; no screen of this program
 * plays through it.
 */
public class CustomMideaPlayer {

	private static CustomMideaPlayer instance;
	private final MediaPlayer media = new MediaPlayer();

	public static CustomMideaPlayer getInstance() {
		return instance;
	}

	public MediaPlayer getMedia() {
		return media;
	}

	public void pause() {
		if (media.isPlaying())
			media.pause();
	}
}
