// Stand-in for Google Mobile Ads' AdListener: told when an interstitial closes. With no ad
// service here, no ad shows and nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
