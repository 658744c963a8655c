/*
 * Passes every touch event, of any action, to digitPressed with digit 3 and the p2 views;
 * returning false leaves it unconsumed.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DigitTouchB3 implements View.OnTouchListener {
	final ng1A2B activity;
	DigitTouchB3(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		activity.digitPressed(iv, ng1A2B.p2Button3, ng1A2B.p2InputText, 3,
				ng1A2B.p2Box, ng1A2B.p2Label, ng1A2B.p2Button0);
		return false;
	}
}
