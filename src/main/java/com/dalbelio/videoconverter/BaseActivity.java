package com.dalbelio.videoconverter;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of every screen: holds the action bar and the interstitial ad that a screen may show before
 * it opens another one.
 */
public class BaseActivity extends SherlockActivity {

	ActionBar actionBar;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		createFullScreenAd();
	}

	void init(int layoutResId) {
		setContentView(layoutResId);
	}

	/**
	 * Makes a new interstitial, as a shown one cannot be shown again.
	 */
	void createFullScreenAd() {
		interstitial = new InterstitialAd(this);
	}
}
