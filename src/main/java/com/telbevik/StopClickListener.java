/*
 * Closes the win dialog and shows the gesture overlay. It then clears elapseInterrupted and
 * interrupts the elapse thread if one exists, and finally switches to screen 0.
 */
package com.telbevik;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	final ng1A2B activity;
	StopClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		ng1A2B.messagesLayout.clearAnimation();
		ng1A2B.paButtonLayout.clearAnimation();
		ng1A2B.mmButtonLayout.clearAnimation();
		ng1A2B.darkLayout.setVisibility(View.INVISIBLE);
		ng1A2B.winDialogLayout.setVisibility(View.INVISIBLE);
		ng1A2B.gestureOverlay.setVisibility(View.VISIBLE);
		ng1A2B.dialogOpen = false;
	
		if (activity.elapseThread != null) {
			ng1A2B.elapseInterrupted = false;
			activity.elapseThread.interrupt();
		}
		activity.switchScreen(0);
	}
}
