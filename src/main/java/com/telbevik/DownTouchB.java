package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DownTouchB implements View.OnTouchListener {
	final ng1A2B activity;
	DownTouchB(ng1A2B activity1) {
		activity = activity1;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		// Action 0 is ACTION_DOWN, so only the first contact triggers; moves and releases are
		// ignored.
		if (m.getAction() == 0) {
			activity.downPressed(iv, ng1A2B.p2InputText, ng1A2B.p2Box, ng1A2B.p2Label);
		}
		return false;
	}
}
