/*
 * Reuses FullScreenAd unchanged, except that destroy is skipped when no web view was ever created.
 */
package com.gartetec.ads.views;

import android.content.Context;

import com.gartetec.ads.types.FullScreenAd;

/**
 * The landing page an ad opens: a full-screen web page, with the toolbar and close button as the
 * ad asks.
 */
public class LandingPageView extends FullScreenAd {
	public LandingPageView(Context context) {
		super(context);
	}

	@Override
	public void destroy() {
		if (webView != null)
			super.destroy();
	}
}
