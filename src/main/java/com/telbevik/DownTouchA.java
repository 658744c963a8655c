package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DownTouchA implements View.OnTouchListener {
	final ng1A2B activity;
	DownTouchA(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		// Only the first contact triggers; moves and releases are ignored.
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			activity.downPressed(iv, ng1A2B.p1InputText, ng1A2B.p1Box, ng1A2B.p1Label);
		}
		return false;
	}
}
