/*
 * Callbacks an AdBanner passes to the app: an ad received, none received, or a click.
 */
package com.ixmebex.sdk.adsListener;

/**
 * What an app hears from its AdBanner.
 */
public interface AdBannerListener {
	void onReceiveBannerAd();

	void onFailedToReceiveBannerAd();

	void onClickBanner();
}
