/*
 * Passes every touch event, of any action, to digitPressed with digit 8 and the p1 views;
 * returning false leaves it unconsumed.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DigitTouchA8 implements View.OnTouchListener {
	final ng1A2B activity;
	DigitTouchA8(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		activity.digitPressed(iv, ng1A2B.p1Button8, ng1A2B.p1InputText, 8,
				ng1A2B.p1Box, ng1A2B.p1Label, ng1A2B.p1Button0);
		return false;
	}
}
