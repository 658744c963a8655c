/*
 * Timer task that reloads its banner controller on each run, on the Timer's background thread;
 * start2 schedules it.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.utils.common.LogUtil;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {
	final AdBannerController controller;

	AdRefreshTask(AdBannerController controller) {

		this.controller = controller;
	}

	@Override
	public void run() {
		LogUtil.LOG_I("timertask run");
		controller.reload();
	}
}
