package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DownTouchA implements View.OnTouchListener {
	final ng1A2B activity;
	DownTouchA(ng1A2B activity1) {
		activity = activity1;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		// Action 0 is ACTION_DOWN, so only the first contact triggers; moves and releases are
		// ignored.
		if (m.getAction() == 0) {
			activity.downPressed(iv, ng1A2B.p1InputText, ng1A2B.p1Box, ng1A2B.p1Label);
		}
		return false;
	}
}
