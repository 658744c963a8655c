/*
 * Turns the shared hint setting on or off when clicked. It first gives haptic and click-sound
 * feedback if those settings are on, then updates the flag icon and shading and saves every
 * setting.
 */
package com.telbevik;

import android.view.HapticFeedbackConstants;
import android.view.View;

class FlagToggleListener implements View.OnClickListener {
	final ng1A2B activity;

	FlagToggleListener(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ng1A2B.vibrateEnabled)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (ng1A2B.soundEnabled)
			ng1A2B.buttonSound1.start();
		if (ng1A2B.hintEnabled) {
			ng1A2B.hintEnabled = false;
		} else {
			ng1A2B.hintEnabled = true;
		}
		this.activity.updateFlagIcon(ng1A2B.hintEnabled);
		this.activity.setEnableFlagShades(ng1A2B.hintEnabled);
		// All current static settings are passed together, so the saved values match the new
		// hintEnabled and the unchanged rest.
		this.activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled, ng1A2B.vibrateEnabled, ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);
	}

}
