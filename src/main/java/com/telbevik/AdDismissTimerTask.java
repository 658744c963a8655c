/*
 * Runs on the Timer thread, so it hands the activity's finish to the UI thread.
 */
package com.telbevik;

import java.util.TimerTask;

class AdDismissTimerTask extends TimerTask {
	final AdDialogClickListener listener;
	AdDismissTimerTask(AdDialogClickListener listener) {
		this.listener = listener;
	}
	public void run() {
		listener.activity.runOnUiThread(new FinishActivityRunnable(this));
	}
}
