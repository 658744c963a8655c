package com.ixmebex.sdk.animation;

import android.view.View;

import com.ixmebex.sdk.AdManager;

import java.util.ArrayList;

/** Helper class for random animation on ad elements. */
public class RandomAnimator {

	private static ArrayList<Integer> animationTypes;
	private static final int FADEIN = 1;
	private static final int FADEOUT = 2;
	private static final int COUNTCLOCK = 4;
	private static final int CLOCKWISE = 8;

	/**
	 * Builds the type list on the first call only; later calls keep the existing list.
	 */
	static void initAnimationTypes() {
		if (animationTypes == null) {
			animationTypes = new ArrayList<Integer>();
			animationTypes.add(FADEIN);
			animationTypes.add(FADEOUT);
			animationTypes.add(COUNTCLOCK);
			animationTypes.add(CLOCKWISE);
		}
	}

	/**
	 * chose an animation by random and play it on an View
	 * 
	 * @parame mTargetView the view animated which a animation
	 * */
	public static void playRandomAnimation(View mTargetView) {
		// Does nothing when AdManager.isAnimation() is false.
		if (AdManager.isAnimation()) {
			initAnimationTypes();
			int animationId;
			if (animationTypes.size() != 0) {
				// Math.random() * 10000 gives 0 to 9999, and the modulo picks an index; for
				// example, 7342 % 4 = 2.
				int animationIndex = (int) (Math.random() * 10000)
						% animationTypes.size();
				animationId = animationTypes.get(animationIndex);
				// Every listed type plays the fade-in, and any other id plays nothing.
				switch (animationId) {
				case FADEIN:
				case FADEOUT:
				case COUNTCLOCK:
				case CLOCKWISE:
					startFadeIn(mTargetView);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Each call creates a new animator for the view.
	 */
	static void startFadeIn(View mTargetView) {
		FadeInAnimator fadeIn = new FadeInAnimator(mTargetView);
		fadeIn.start();
	}

}
