/*
 * Holds one screen width in pixels, fixed when built; no height is kept.
 */
package com.gartetec.ads.model;

/**
 * The screen's size in pixels.
 */
public class ScreenInfo {
	private final int width;

	public ScreenInfo(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
