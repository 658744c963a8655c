// Stand-in for the Google Mobile Ads SDK (an outside ad service): loadAd reports loaded, and show
// reports the ad opened; it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
	}

	/**
	 * This stub only reports the ad opened; the SDK's show puts up a full-screen ad.
	 */
	public void show() {
		listener.onAdOpened();
	}
}
