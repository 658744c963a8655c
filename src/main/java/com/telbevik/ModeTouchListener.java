/*
 * A touch on the left half of appNameImage selects the normal mode, and the right half selects
 * hard mode. Each touch shows a toast, saves all settings with the new mode and swaps the title
 * image to match.
 */
package com.telbevik;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class ModeTouchListener implements View.OnTouchListener {
	final ng1A2B activity;
	ModeTouchListener(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onTouch(View v, MotionEvent mEvent) {
		
		// This is integer division, so a 301 px wide image splits at x 150.
		if (mEvent.getX() < (ng1A2B.appNameImage.getWidth() / 2)) {
			ng1A2B.hardMode = false;
			Toast.makeText(activity,
					activity.getText(R.string.Different1A2B), Toast.LENGTH_LONG).show();
		} else {
			ng1A2B.hardMode = true;
			Toast.makeText(activity,
					activity.getText(R.string.DifferentTelbeVik), Toast.LENGTH_LONG).show();
		}

		// Save Game Settings
		activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled, ng1A2B.vibrateEnabled,
				ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);

		if (ng1A2B.hardMode) {
			ng1A2B.appNameImage.setImageResource(R.drawable.appnamebc);
		} else {
			ng1A2B.appNameImage.setImageResource(R.drawable.appnameng);
		}

		return false;
	}
}
