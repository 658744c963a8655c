/*
 * Gives the browser's forward button a pressed tint and navigates the WebView forward on release.
 */
package com.ixmebex.sdk.view;

import android.view.MotionEvent;
import android.view.View;

class ForwardTouchListener implements View.OnTouchListener {
	final AdBrowserView browser;

	ForwardTouchListener(AdBrowserView v) {
		browser = v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forward navigation happens only if the WebView exists and can go forward. Returning true
		// consumes every event, so no click listener fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.forwardButton.setBackgroundColor(browser.pressedColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.forwardButton.setBackgroundColor(0x00000000);
			if (browser.webView != null && browser.webView.canGoForward())
				browser.webView.goForward();
			break;
		}
		return true;
	}

}
