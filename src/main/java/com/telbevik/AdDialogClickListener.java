/*
 * On a dialog button press, shows each enabled interstitial ad that can be shown, then schedules
 * AdDismissTimerTask to finish the activity after a delay.
 */
package com.telbevik;

import android.content.DialogInterface;

import java.util.Timer;

import net.youmi.android.spot.SpotManager;

class AdDialogClickListener implements DialogInterface.OnClickListener {
	final ng1A2B activity;
	AdDialogClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		// The delay depends on the ad shown: 100 ms with none, 2000 with the spot ad, and 6000
		// when the Vpadn ad is ready, which wins if both show.
		int delayTime = 100;

		if (ng1A2B.spotAdsEnabled) {
			activity.logDebug("Show YMi Interstitial Ads");
			SpotManager.getInstance(activity).showSpotAds(activity, new SpotAdDialogListener(this));
			delayTime = 2000;
		}

		if (ng1A2B.vpadnEnabled) {
			if ((ng1A2B.vpadnInterstitial != null) && 
					(ng1A2B.vpadnInterstitial.isReady())) {
				activity.logDebug("Show VPi Interstitial Ads");
				ng1A2B.vpadnInterstitial.show();
				delayTime = 6000;
			} 
		}
		
		Timer timer = new Timer();
		timer.schedule(new AdDismissTimerTask(this), delayTime);
	}
}
