/*
 * Shows the AdMob interstitial as soon as it loads and logs when it opens; no other ad events are
 * handled.
 */
package com.telbevik;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	final ng1A2B activity;
	InterstitialAdListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onAdLoaded() {
		activity.logDebug("AdMob Interstitial Received Ad");
		ng1A2B.interstitialAd.show();
	}
	public void onAdOpened() {
		activity.logDebug("AdMob Interstitial Present Screen");
	}
}
