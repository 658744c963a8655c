/*
 * Chooses among VAST media files by type, and by how close each file's width is to the screen
 * width read at construction.
 */
package com.ixmebex.sdk.vast.util;

import android.content.Context;

import java.util.List;

/**
 * Picks the media file this device plays best: an MP4, the one whose width is nearest the screen's.
 */
public class MediaPicker {
	private final int screenWidth;

	public MediaPicker(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Each file is { type, width, url }; null when none is an MP4. */
	public String pick(List<String[]> mediaFiles) {
		String best = null;
		int bestGap = Integer.MAX_VALUE;
		for (String[] f : mediaFiles) {
			// The type match ignores case, so VIDEO/MP4 counts as well.
			if (!"video/mp4".equalsIgnoreCase(f[0]))
				continue;
			// A missing width counts as 0, and a non-numeric one throws NumberFormatException. For
			// example, on a 1080-pixel screen, widths 720 and 1280 give gaps of 360 and 200, so
			// 1280 wins.
			int gap = Math.abs((f[1] == null ? 0 : Integer.parseInt(f[1].trim())) - screenWidth);
			// Strict less-than keeps the first of two equally close files.
			if (gap < bestGap) {
				bestGap = gap;
				best = f[2];
			}
		}
		return best;
	}
}
