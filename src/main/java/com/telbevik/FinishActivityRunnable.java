package com.telbevik;

class FinishActivityRunnable implements Runnable {
	final AdDismissTimerTask task;
	FinishActivityRunnable(AdDismissTimerTask task1) {
		task = task1;
	}
	public void run() {
		// Closes ng1A2B once the delay chosen in AdDialogClickListener has passed.
		task.al.activity.finish();
	}
}
