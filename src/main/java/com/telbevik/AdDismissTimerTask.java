package com.telbevik;

import java.util.TimerTask;

class AdDismissTimerTask extends TimerTask {
	final AdDialogClickListener al;
	AdDismissTimerTask(AdDialogClickListener al1) {
		al = al1;
	}
	public void run() {
		// This runs on the Timer thread, so finish() is posted to the UI thread.
		al.activity.runOnUiThread(new FinishActivityRunnable(this));
	}
}
