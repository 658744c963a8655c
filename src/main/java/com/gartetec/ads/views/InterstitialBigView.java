/*
 * An interstitial whose ad box is centered and sized from DisplayUtils ratios of the screen width
 * and height, instead of filling the parent.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.gartetec.ads.types.InterstitialAd;
import com.gartetec.utils.DisplayUtils;

public class InterstitialBigView extends InterstitialAd {
	public InterstitialBigView(Context context) {
		super(context);
	}

	public InterstitialBigView(Context context, ProgressBarWebView webView) {
		super(context, webView);
	}
	
	@Override
	protected void layoutContainer() {
		// Runs inside the superclass constructor, which stores context before setup, so context is
		// already usable here.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.getWidthByRatio(context, 0.890625), DisplayUtils.getHeightByRatio(context, 0.9375));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(lp);
	}
}
