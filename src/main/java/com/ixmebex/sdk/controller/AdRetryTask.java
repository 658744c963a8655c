/*
 * Same reload-on-run timer task; scheduleRefresh installs it as the replacement refresh task after
 * stop or pause.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.utils.common.LogUtil;

import java.util.TimerTask;

class AdRetryTask extends TimerTask {
	final AdBannerController controller;

	AdRetryTask(AdBannerController controller) {

		this.controller = controller;
	}

	@Override
	public void run() {
		LogUtil.LOG_I("timertask run");
		controller.reload();
	}
}
