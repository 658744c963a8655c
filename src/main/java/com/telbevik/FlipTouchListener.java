/*
 * Mirrors each touch point within p2InputView's bounds before the view handles it. For example,
 * with a width of 400, x 100 becomes 300.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class FlipTouchListener implements View.OnTouchListener {
	final ng1A2B activity;
	FlipTouchListener(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View v, MotionEvent mEvent) {
		mEvent.setLocation(
				ng1A2B.p2InputView.getWidth() - mEvent.getX(),
				ng1A2B.p2InputView.getHeight() - mEvent.getY());
		return false;
	}
}
