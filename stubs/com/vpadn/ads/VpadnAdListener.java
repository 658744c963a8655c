// Stand-in for the Vpon ad SDK (an outside ad service): the ad callbacks.
package com.vpadn.ads;

public interface VpadnAdListener {
	void onVpadnReceiveAd(VpadnAd ad);

	void onVpadnDismissScreen(VpadnAd ad);

	void onVpadnFailedToReceiveAd(VpadnAd ad, VpadnAdRequest.VpadnErrorCode code);

	void onVpadnLeaveApplication(VpadnAd ad);

	void onVpadnPresentScreen(VpadnAd ad);
}
