/*
 * Called by BannerWebViewClient: onFinish when a page loads, onError with the failure description.
 */
package com.alteto.listener;

/**
 * What a banner's web view reports: its page loaded, or failed to load.
 */
public interface BannerListener {
	void onError(String message);

	void onFinish();
}
