// Stand-in for the Youmi ad SDK (an outside ad service): the spot (interstitial) callbacks.
package net.youmi.android.spot;

public interface SpotDialogListener {
	void onShowFailed();

	void onShowSuccess();

	void onSpotClick();

	void onSpotClosed();
}
