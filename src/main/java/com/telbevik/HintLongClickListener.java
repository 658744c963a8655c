/*
 * On a long click while hints are on and no dialog is open, gives optional haptic and sound
 * feedback. It then toggles p1InputView between its normal height and text size and a taller form
 * with smaller text.
 */
package com.telbevik;

import android.view.View;

class HintLongClickListener implements View.OnLongClickListener {
	final ng1A2B activity;
	HintLongClickListener(ng1A2B activity) {
		this.activity = activity;
	}
	public boolean onLongClick(View v) {

		if (ng1A2B.hintOn && !ng1A2B.dialogOpen) {

			if (ng1A2B.vibrateEnabled) {
				v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
			}

			if (ng1A2B.soundEnabled) {
				ng1A2B.buttonSound2.start(); // play sound
			}

			// toggle between the normal and the enlarged input height
			if (ng1A2B.p1InputView.getHeight() <= ng1A2B.normalInputHeight) {
				// The extra height is 42 dp plus the logo height plus 15 dp, or 42 dp plus 5 px
				// when the logo has no height yet. For example, at density 2 with a 100 px logo,
				// it is normal plus 84 plus 130.
				int imageHeight = ng1A2B.logoImage.getHeight();
				if (imageHeight > 0) {
					imageHeight = imageHeight + (int) (15 * activity.getResources().getDisplayMetrics().density);
				} else {
					imageHeight = 5;
				}
				ng1A2B.p1InputView.setHeight(ng1A2B.normalInputHeight
						+ (int) (42 * activity.getResources().getDisplayMetrics().density)
						+ imageHeight);
				ng1A2B.p1InputView.setTextSize(ng1A2B.normalInputTextSize - 2);
			} else {
				ng1A2B.p1InputView.setHeight(ng1A2B.normalInputHeight);
				ng1A2B.p1InputView.setTextSize(ng1A2B.normalInputTextSize);
			}

		}

		return true;
	}
}
