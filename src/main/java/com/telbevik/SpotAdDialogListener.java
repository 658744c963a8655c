/*
 * Receives the spot ad's show, click and close callbacks and ignores all four;
 * AdDialogClickListener's timer finishes the activity regardless.
 */
package com.telbevik;

import net.youmi.android.spot.SpotDialogListener;

class SpotAdDialogListener implements SpotDialogListener {
	final AdDialogClickListener listener;
	SpotAdDialogListener(AdDialogClickListener listener) {
		this.listener = listener;
	}
	public void onShowFailed() {
	}
	public void onShowSuccess() {
	}
	public void onSpotClick() {
	}
	public void onSpotClosed() {
	}
}
