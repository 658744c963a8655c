/*
 * Clears bit value 2 only when the Vpadn banner is at most 20 px tall.
 */
package com.telbevik;

class VpAdResetRunnable implements Runnable {
	final VpAdResetTask task;
	VpAdResetRunnable(VpAdResetTask task) {
		this.task = task;
	}
	public void run() {
		if (ng1A2B.vpadnBanner.getHeight() <= 20) {
			ng1A2B.receivedAdSlots = ng1A2B.receivedAdSlots & ~2;
		}
	}
}
