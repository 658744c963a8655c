/*
 * Passes every touch on pad 5 to processPadEvent, with pad view 5, index 5 and the player-one
 * input views.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;

class PadTouchListener5 implements View.OnTouchListener {
	final ng1A2B activity;

	PadTouchListener5(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.activity.processPadEvent(v, ng1A2B.padView5, ng1A2B.p1InputText, 5, ng1A2B.p1Box, ng1A2B.p1Label, ng1A2B.p1Button0);
		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}

}
