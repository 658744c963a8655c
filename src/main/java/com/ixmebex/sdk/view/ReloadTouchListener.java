/*
 * Gives the browser's reload button a pressed tint and reloads the page on release.
 */
package com.ixmebex.sdk.view;

import android.view.MotionEvent;
import android.view.View;

class ReloadTouchListener implements View.OnTouchListener {
	final AdBrowserView browser;

	ReloadTouchListener(AdBrowserView v) {
		browser = v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Unlike back and forward, reload runs on every release with no check. Returning true
		// consumes every event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.reloadButton.setBackgroundColor(browser.pressedColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.reloadButton.setBackgroundColor(0x00000000);
			browser.reload();
			break;
		}
		return true;
	}
}
