package com.telbevik;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
	final ng1A2B activity;
	BannerAdListener(ng1A2B activity1) {
		activity = activity1;
	}
	@Override
	public void onAdLoaded() {
		activity.logDebug("AdMob Received Ad");
		// Bit value 1 of adStateA marks an AdMob banner as received. Nothing here clears it.
		ng1A2B.adStateA = ng1A2B.adStateA | 1;

	}
	@Override
	public void onAdOpened() {
		activity.onAdClicked();
	}
}
