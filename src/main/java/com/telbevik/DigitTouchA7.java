/*
 * Passes every touch event, of any action, to digitPressed with digit 7 and the p1 views;
 * returning false leaves it unconsumed.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DigitTouchA7 implements View.OnTouchListener {
	final ng1A2B activity;
	DigitTouchA7(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		activity.digitPressed(iv, ng1A2B.p1Button7, ng1A2B.p1InputText, 7,
				ng1A2B.p1Box, ng1A2B.p1Label, ng1A2B.p1Button0);
		return false;
	}
}
