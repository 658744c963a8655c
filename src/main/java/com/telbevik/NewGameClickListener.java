/*
 * Closes the win dialog and starts a new game. Without hintOn, each game costs 10 from
 * p2PlayableCount, which is saved and shown at once. With under 10 left, the count dialog opens
 * instead.
 */
package com.telbevik;

import android.view.View;

class NewGameClickListener implements View.OnClickListener {
	final ng1A2B activity;
	NewGameClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		ng1A2B.messagesLayout.clearAnimation();
		ng1A2B.paButtonLayout.clearAnimation();
		ng1A2B.mmButtonLayout.clearAnimation();
		ng1A2B.darkLayout.setVisibility(View.INVISIBLE);
		ng1A2B.winDialogLayout.setVisibility(View.INVISIBLE);
		ng1A2B.dialogOpen = false;

		if (ng1A2B.hintOn || ng1A2B.p2PlayableCount >= 10) {
			if (!ng1A2B.hintOn) {
				ng1A2B.p2PlayableCount = ng1A2B.p2PlayableCount - 10;
				activity.saveSettings(ng1A2B.gameLevel, ng1A2B.hintEnabled, ng1A2B.soundEnabled,
						ng1A2B.vibrateEnabled, ng1A2B.p2PlayableCount, ng1A2B.versionName, ng1A2B.hardMode);
				activity.updateP2Label(ng1A2B.p2PlayableCount);
			}
			activity.startNewGame();
		} else {
			activity.showP2CountDialog();
		}
		// The gesture overlay is shown again on both paths.
		ng1A2B.gestureOverlay.setVisibility(View.VISIBLE);
	}
}
