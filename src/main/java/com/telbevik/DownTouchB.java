package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class DownTouchB implements View.OnTouchListener {
	final ng1A2B activity;
	DownTouchB(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View iv, MotionEvent m) {
		// Only the first contact triggers; moves and releases are ignored.
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			activity.downPressed(iv, ng1A2B.p2InputText, ng1A2B.p2Box, ng1A2B.p2Label);
		}
		return false;
	}
}
