/*
 * A message whose what equals web.MSG_VIDEO_BANNER hides the page, loads web.videoUrl and sets
 * videoShowing, which lets VideoClickListener act. Other messages are ignored.
 */
package com.alteto;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Starts the in-banner video on the main thread.
 */
final class WebViewHandler extends Handler {
	final BaseWebView web;

	WebViewHandler(BaseWebView web) {
		this.web = web;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == web.MSG_VIDEO_BANNER) {
			web.webView.setVisibility(View.GONE);
			web.loadVideo(web.videoUrl);
			web.videoShowing = true;
		}
	}
}
