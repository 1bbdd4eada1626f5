// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad service here, so no ad ever
// loads, isLoaded() is false and the screens go on at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Shows nothing, as no ad is loaded.
	 */
	public void show() {
	}

	/**
	 * Nothing shows, so the listener is never told of a close.
	 */
	public void setAdListener(AdListener adListener) {
	}
}
