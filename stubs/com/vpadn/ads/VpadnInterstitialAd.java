// Stand-in for the Vpon ad SDK (an outside ad service): ready once loaded; show opens a plain
// placeholder dialog.
package com.vpadn.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class VpadnInterstitialAd implements VpadnAd {
	private final Activity activity;
	private boolean ready;

	public VpadnInterstitialAd(Activity activity, String interstitialId, String platform) {
		this.activity = activity;
	}

	public void loadAd(VpadnAdRequest request) {
		// Ready at once with no network request, unlike the Vpon SDK, which loads the ad first.
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		View placeholder = new View(activity);
		placeholder.setBackgroundColor(Color.rgb(230, 81, 0));
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.show();
	}

	public void destroy() {
		ready = false;
	}
}
