// Stand-in for the Google Mobile Ads SDK (an outside ad service): the banner and interstitial
// callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * This stub has only two callbacks; the SDK's AdListener also has onAdClosed and onAdFailedToLoad.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
