/*
 * Holds one frame as values fixed at construction (its offset on the canvas, its display time and
 * its bitmap), and only code in this package can create one.
 */
package com.ixmebex.sdk.tools;

import android.graphics.Bitmap;

/**
 * One image of a GIF: where it stands on the GIF's canvas, how long it shows (ms), and its pixels.
 */
public class GifFrame {
	private final int x, y, delay;
	private final Bitmap bitmap;

	GifFrame(int x, int y, int delay, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		this.delay = delay;
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getDelay() {
		return delay;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
