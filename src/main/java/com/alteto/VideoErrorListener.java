/*
 * On a playback error, calls closeVideoBannerView on the owning banner and returns true to mark
 * the error handled.
 */
package com.alteto;

import android.media.MediaPlayer;

/**
 * Closes the in-banner video when it cannot play.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final BaseWebView web;

	VideoErrorListener(BaseWebView web) {
		this.web = web;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		web.closeVideoBannerView();
		return true;
	}
}
