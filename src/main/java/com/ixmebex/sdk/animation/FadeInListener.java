/*
 * An animation listener whose three callbacks are empty; it keeps a reference to its
 * FadeInAnimator, which none of them reads.
 */
package com.ixmebex.sdk.animation;

import android.view.animation.Animation;

/**
 * The fade-in of a FadeInAnimator; nothing is done around it.
 */
class FadeInListener implements Animation.AnimationListener {
	final FadeInAnimator animator;

	FadeInListener(FadeInAnimator animator) {
		this.animator = animator;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
