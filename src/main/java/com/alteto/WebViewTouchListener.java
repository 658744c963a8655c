/*
 * On a touch down, requests focus only if the view lacks it. Returning false leaves the touch for
 * the web view to handle as usual.
 */
package com.alteto;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the page the focus when it is touched, so its fields take input; the touch goes on.
 */
final class WebViewTouchListener implements View.OnTouchListener {
	final BaseWebView web;

	WebViewTouchListener(BaseWebView web) {
		this.web = web;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus())
			v.requestFocus();
		return false;
	}
}
