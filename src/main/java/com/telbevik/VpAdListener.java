/*
 * Sets bit value 2 of receivedAdSlots when a Vpadn ad arrives. After 3000 ms, VpAdResetTask
 * decides whether to clear it; the other ad callbacks do nothing.
 */
package com.telbevik;

import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;

import java.util.Timer;

class VpAdListener implements VpadnAdListener {
	final ng1A2B activity;
	/** One timer thread for every received ad's reset. */
	private final Timer timer = new Timer(true);
	VpAdListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onVpadnReceiveAd(VpadnAd ad) {
		// While bit value 2 is set, later ads are ignored, so at most one reset is pending at a
		// time.
		if ((ng1A2B.receivedAdSlots & 2) == 0) {
			activity.logDebug("VpOn Received Ad");
			ng1A2B.receivedAdSlots = ng1A2B.receivedAdSlots | 2;
			timer.schedule(new VpAdResetTask(this), 3000);
		}
	}
	public void onVpadnDismissScreen(VpadnAd ad) {
	}
	public void onVpadnFailedToReceiveAd(VpadnAd ad,
			VpadnAdRequest.VpadnErrorCode errorCode) {
	}
	public void onVpadnLeaveApplication(VpadnAd ad) {
	}
	public void onVpadnPresentScreen(VpadnAd ad) {
	}
}
