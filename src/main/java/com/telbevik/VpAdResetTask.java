/*
 * Moves the banner-height check onto the UI thread, because this task runs on the Timer's thread.
 */
package com.telbevik;

import java.util.TimerTask;

class VpAdResetTask extends TimerTask {
	final VpAdListener listener;
	VpAdResetTask(VpAdListener listener) {
		this.listener = listener;
	}
	public void run() {
		listener.activity.runOnUiThread(new VpAdResetRunnable(this));
	}
}
