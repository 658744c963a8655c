/*
 * On a click, toasts the number of games left: p2PlayableCount divided by 10, since each game
 * costs 10. For example, 35 shows 3.
 */
package com.telbevik;

import android.view.View;
import android.widget.Toast;

class PlayableCountClickListener implements View.OnClickListener {
	final ng1A2B activity;
	PlayableCountClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		Toast.makeText(
				activity.getApplicationContext(),
				activity.getText(R.string.P2PlayableCountToast) + Integer.toString(ng1A2B.p2PlayableCount / 10),
				Toast.LENGTH_LONG).show();
	}
}
