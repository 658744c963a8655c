/*
 * Turns the shared vibration setting on or off when clicked. It gives click feedback, updates the
 * vibrate icon and shading, and then saves all settings.
 */
package com.telbevik;

import android.view.HapticFeedbackConstants;
import android.view.View;

class HapticToggleListener implements View.OnClickListener {
	final ng1A2B activity;

	HapticToggleListener(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This is tested before the flip, so haptic feedback fires only on the click that turns
		// vibration on. The click that turns it off is silent to the touch.
		if (ng1A2B.vibrateEnabled == false)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (ng1A2B.soundEnabled)
			ng1A2B.buttonSound1.start();
		if (ng1A2B.vibrateEnabled) {
			ng1A2B.vibrateEnabled = false;
		} else {
			ng1A2B.vibrateEnabled = true;
		}
		this.activity.updateVibrateIcon(ng1A2B.vibrateEnabled);
		this.activity.setEnableVibrateShades(ng1A2B.vibrateEnabled);
		this.activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled, ng1A2B.vibrateEnabled, ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);
	}

}
