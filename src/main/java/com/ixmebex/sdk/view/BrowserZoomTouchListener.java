/*
 * Enables WebView zoom only while more than one finger is down.
 */
package com.ixmebex.sdk.view;

import android.view.MotionEvent;
import android.view.View;

class BrowserZoomTouchListener implements View.OnTouchListener {
	final AdBrowserView browser;

	BrowserZoomTouchListener(AdBrowserView v) {
		browser = v;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Two or more pointers turn zoom and its controls on, and one pointer turns them off.
		// Returning false lets the WebView still handle the touch.
		int n = event.getPointerCount();
		if (n > 1) {
			browser.webView.getSettings().setSupportZoom(true);
			browser.webView.getSettings().setBuiltInZoomControls(true);
		} else {
			browser.webView.getSettings().setSupportZoom(false);
			browser.webView.getSettings().setBuiltInZoomControls(false);
		}
		return false;
	}

}
