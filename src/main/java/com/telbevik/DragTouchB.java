/*
 * Forwards every touch event to retractPressed with the p2 input text, input view, box and label;
 * returning false leaves it unconsumed.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DragTouchB implements View.OnTouchListener {
	final ng1A2B activity;
	DragTouchB(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		activity.retractPressed(iv, ng1A2B.p2InputText, ng1A2B.p2InputView, ng1A2B.p2Box,
				ng1A2B.p2Label);
		return false;
	}
}
