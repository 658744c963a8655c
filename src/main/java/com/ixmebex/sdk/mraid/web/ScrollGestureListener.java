/*
 * Claims every scroll gesture as handled without acting on it.
 */
package com.ixmebex.sdk.mraid.web;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MraidView mraidView;

    ScrollGestureListener(MraidView mraidView) {
        super();
        this.mraidView = mraidView;
    }

    /**
     * Returning true marks the scroll as consumed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }
}
