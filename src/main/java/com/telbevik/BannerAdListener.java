package com.telbevik;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
	final ng1A2B activity;
	BannerAdListener(ng1A2B activity) {
		this.activity = activity;
	}
	@Override
	public void onAdLoaded() {
		activity.logDebug("AdMob Received Ad");
		// Bit value 1 of receivedAdSlots marks an AdMob banner as received. Nothing here clears it.
		ng1A2B.receivedAdSlots = ng1A2B.receivedAdSlots | 1;

	}
	@Override
	public void onAdOpened() {
		activity.onAdClicked();
	}
}
