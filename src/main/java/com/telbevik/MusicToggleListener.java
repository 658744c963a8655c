/*
 * Turns the shared sound setting on or off when clicked. When sound goes off, the opening music
 * pauses; when it goes on, the music restarts. The icon and shading are then refreshed and all
 * settings saved.
 */
package com.telbevik;

import android.view.HapticFeedbackConstants;
import android.view.View;

class MusicToggleListener implements View.OnClickListener {
	final ng1A2B activity;

	MusicToggleListener(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ng1A2B.vibrateEnabled)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// This is tested before the flip, so the click sound plays only when sound is being turned
		// on.
		if (!ng1A2B.soundEnabled)
			ng1A2B.buttonSound1.start();
		if (ng1A2B.soundEnabled) {
			ng1A2B.soundEnabled = false;
			ng1A2B.openingSound.pause();
		} else {
			ng1A2B.soundEnabled = true;
			// Rewinding to 0 makes the opening music start from its beginning, not from where it
			// was paused.
			ng1A2B.openingSound.seekTo(0);
			ng1A2B.openingSound.start();
		}
		this.activity.updateSoundIcon(ng1A2B.soundEnabled);
		this.activity.setEnableSoundShades(ng1A2B.soundEnabled);
		this.activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled, ng1A2B.vibrateEnabled, ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);
	}

}
