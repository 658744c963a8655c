/*
 * Fades one view from fully transparent to opaque over 700 ms on an accelerating curve, and
 * attaches a FadeInListener built with this animator.
 */
package com.ixmebex.sdk.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

/** Helper class for the fade in animation  */
public class FadeInAnimator  {

	private View targetView;

	public FadeInAnimator(View view) {
		targetView = view;

	}

	public void start() {
		AlphaAnimation fadein = new AlphaAnimation(0, 1.0f);
		fadein.setDuration(700);
		// Keeps the view opaque after the animation ends instead of reverting its alpha.
		fadein.setFillAfter(true);
		fadein.setInterpolator(new AccelerateInterpolator());
		fadein.setAnimationListener(new FadeInListener(this));
		targetView.startAnimation(fadein);
	}

}
