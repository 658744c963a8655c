/*
 * Forwards every touch event to retractPressed with the p1 input text, input view, box and label;
 * returning false leaves it unconsumed.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DragTouchA implements View.OnTouchListener {
	final ng1A2B activity;
	DragTouchA(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		activity.retractPressed(iv, ng1A2B.p1InputText, ng1A2B.p1InputView, ng1A2B.p1Box,
				ng1A2B.p1Label);
		return false;
	}
}
