/*
 * A RelativeLayout whose calls all go to an AdSplashController built with its placement, this
 * layout and the preload flag.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.adsListener.AdSplashListener;
import com.ixmebex.sdk.controller.AdSplashController;

/**
 * A splash ad over an app's opening screen: loadAd fetches one, and showAd, once it has arrived,
 * shows it with its countdown; a preloaded one (preload true) comes at start from the last stored
 * ad.
 */
public class AdSplash extends RelativeLayout {
	private final AdSplashController controller;

	public AdSplash(Context context, String placementId, boolean preload) {
		super(context);
		// Each AdSplash makes its own controller here, so listener, load, show, start and stop all
		// act on that one.
		controller = new AdSplashController(context, placementId, this, preload);
	}

	public void setSplashListener(AdSplashListener listener) {
		controller.setSplashListener(listener);
	}

	public void loadAd() {
		controller.loadAd();
	}

	public void showAd() {
		controller.showAd();
	}

	public void start() {
		// start goes to the controller's start2, not to a method named start.
		controller.start2();
	}

	public void stop() {
		controller.stop();
	}
}
