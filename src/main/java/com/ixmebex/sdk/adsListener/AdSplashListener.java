/*
 * Callbacks of a splash ad; since onFinishSplashAd arrives on a timer thread, any UI work there
 * must be moved to the main thread.
 */
package com.ixmebex.sdk.adsListener;

/**
 * What an app hears from its AdSplash; onFinishSplashAd comes from a timer's thread.
 */
public interface AdSplashListener {
	void onReceiveSplashAd();

	void onFailedToReceiveSplashAd();

	void onClickSplash();

	void onFinishSplashAd();
}
