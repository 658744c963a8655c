/*
 * Implemented by the app; HodoADView calls it only while a listener is set.
 */
package com.alteto.listener;

/**
 * What an app hears from a HodoADView: the first banner shown, a failure, and each banner change.
 */
public interface HodoADListener {
	void onBannerChange();

	void onFailed(String msg);

	void onGetBanner();
}
