package com.telbevik;

import java.util.TimerTask;

class VpAdResetTask extends TimerTask {
	final VpAdListener al;
	VpAdResetTask(VpAdListener al1) {
		al = al1;
	}
	public void run() {
		// This runs on the Timer thread, so the view check goes to the UI thread.
		al.activity.runOnUiThread(new VpAdResetRunnable(this));
	}
}
