/*
 * Runs on the splash Timer's thread once display time ends, finishing the splash and clearing
 * AdManager's listener.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.AdManager;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {
	SplashTimerTask(AdSplashController closer) {
		owner = closer;

	}

	final AdSplashController owner;

	@Override
	public void run() {
		owner.splashListener.onFinishSplashAd();
		AdManager.setManagerListener(null);
	}
}
