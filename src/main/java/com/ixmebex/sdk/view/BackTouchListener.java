/*
 * Gives the browser's back button a pressed tint and navigates the WebView back on release.
 */
package com.ixmebex.sdk.view;

import android.view.MotionEvent;
import android.view.View;

class BackTouchListener implements View.OnTouchListener {
	final AdBrowserView browser;

	BackTouchListener(AdBrowserView v) {
		browser = v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tint on down and clear on up; going back happens only if the WebView exists and has
		// history. Returning true consumes every event, so no click listener on the button fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.backButton.setBackgroundColor(browser.pressedColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.backButton.setBackgroundColor(0x00000000);
			if (browser.webView == null || !browser.webView.canGoBack()) {
				break;
			}
			browser.webView.goBack();
			break;
		}
		return true;
	}
}
