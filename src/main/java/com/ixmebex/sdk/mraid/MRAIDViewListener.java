/*
 * The page's resize goes ahead only when mraidViewResize returns true, or when no listener is set.
 * Its sizes and offsets arrive here in pixels, already scaled from dp.
 */
package com.ixmebex.sdk.mraid;

import android.view.MotionEvent;

import com.ixmebex.sdk.mraid.web.MraidView;

/**
 * What an MraidView tells the controller showing it: its creative loaded, expanded, closed, asks to
 * resize (which the controller may refuse), or was touched.
 */
public interface MRAIDViewListener {
	void mraidViewLoaded(MraidView view);

	void mraidViewExpand(MraidView view);

	void mraidViewClose(MraidView view);

	boolean mraidViewResize(MraidView view, int width, int height, int offsetX, int offsetY);

	void mraidViewOnTouch(MraidView view, MotionEvent event);
}
