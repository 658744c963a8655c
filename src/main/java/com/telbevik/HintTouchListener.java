/*
 * Shows the long-click hint toast on a touch only while hints are on, no dialog is open and
 * gameOverFlag is clear. Every touch then sets gameOverFlag, so later touches show nothing.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class HintTouchListener implements View.OnTouchListener {
	final ng1A2B activity;
	HintTouchListener(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View v, MotionEvent mEvent) {
		if (ng1A2B.hintOn && !ng1A2B.dialogOpen && !ng1A2B.gameOverFlag) {
			Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.p1LongClickHint), Toast.LENGTH_LONG).show();
	    }
		
		ng1A2B.gameOverFlag = true;

	    return false;
	}
}
