/*
 * Advances the shared game level by one when clicked and wraps it back to 4 past 6. It then
 * refreshes the main-menu items and mode text for the new level and saves all settings.
 */
package com.telbevik;

import android.view.HapticFeedbackConstants;
import android.view.View;

class ModeClickListener implements View.OnClickListener {
	final ng1A2B activity;

	ModeClickListener(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ng1A2B.vibrateEnabled)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (ng1A2B.soundEnabled)
			ng1A2B.buttonSound1.start();
		ng1A2B.gameLevel = ng1A2B.gameLevel + 1;
		// Levels cycle 4, 5, 6, 4; for example 6 + 1 = 7 exceeds 6 and becomes 4.
		if (ng1A2B.gameLevel > 6)
			ng1A2B.gameLevel = 4;
		this.activity.setMainMenuItemsVisibility(ng1A2B.gameLevel);
		this.activity.updateModeText(ng1A2B.gameLevel);
		this.activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled, ng1A2B.vibrateEnabled, ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);
	}

}
