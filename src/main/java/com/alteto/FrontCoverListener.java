/*
 * Links the ad view's callbacks to the interstitial screen. A loaded banner is added to the root
 * layout and shown. A failure hides the ad view, and banner changes are ignored.
 */
package com.alteto;

import android.view.View;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.ReLog;

    final class FrontCoverListener implements HodoADListener {
	InterActivity activity;
	FrontCoverListener(InterActivity activity) {
	    this.activity = activity;
	}
	
	@Override
	public void onBannerChange() {

	}

	@Override
	public void onFailed(String msg) {
	    ReLog.d("InterActivity", "FrontCoverView onFailed msg=" + msg);
	    activity.adView.setVisibility(View.GONE);

	}

	@Override
	public void onGetBanner() {
	    activity.rootLayout.addView(this.activity.adView);
	    activity.adView.setVisibility(View.VISIBLE);
	    // The countdown starts only for a positive quitSeconds. At zero, no countdown or skip
	    // button is added here.
	    if (activity.quitSeconds >0) {
		activity.addCountdown();

	    }
	}
    }
