/*
 * A FrameLayout that passes every call to its own AdBannerAdapter, which init gives this layout
 * together with the placement.
 */
package com.ixmebex.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.controller.AdBannerAdapter;

/**
 * The banner an app puts on its screen for one placement: start loads and refreshes its ads, and
 * show, once one has arrived, puts it up.
 */
public class AdBanner extends FrameLayout {
	private final AdBannerAdapter adapter;

	public AdBanner(Context context, String placementId) {
		super(context);
		adapter = new AdBannerAdapter(context);
		// init runs in the constructor, so setAdBannerListener, start, show and stop all act on an
		// adapter already bound to this placement and view.
		adapter.init(context, placementId, this);
	}

	public void setAdBannerListener(AdBannerListener listener) {
		adapter.setAdBannerListener(listener);
	}

	public void start() {
		adapter.start();
	}

	public void show() {
		adapter.show();
	}

	public void stop() {
		adapter.stop();
	}
}
