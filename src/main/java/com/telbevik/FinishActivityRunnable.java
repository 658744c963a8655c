/*
 * Finishes the activity reached through the task and its listener, and is run on the UI thread.
 */
package com.telbevik;

class FinishActivityRunnable implements Runnable {
	final AdDismissTimerTask task;
	FinishActivityRunnable(AdDismissTimerTask task) {
		this.task = task;
	}
	public void run() {
		task.listener.activity.finish();
	}
}
