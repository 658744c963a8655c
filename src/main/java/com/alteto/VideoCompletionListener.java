/*
 * When playback ends, calls closeVideoBannerView on the banner that owns the video.
 */
package com.alteto;

import android.media.MediaPlayer;

/**
 * Closes the in-banner video when it ends.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final BaseWebView web;

	VideoCompletionListener(BaseWebView web) {
		this.web = web;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		web.closeVideoBannerView();
	}
}
