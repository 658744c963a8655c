/*
 * Runs once the player is ready. It sizes the video to adWidth by adHeight, centred in the banner,
 * and stores the MediaPlayer where switchSpeaker reaches it. It then mutes the player and adds the
 * button, whose clicks go to switchSpeaker.
 */
package com.alteto;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Fits the in-banner video to the ad, and adds its speaker button, which turns the sound on and
 * off; the video starts muted.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener, View.OnClickListener {
	final BaseWebView web;

	VideoPreparedListener(BaseWebView web) {
		this.web = web;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		RelativeLayout.LayoutParams size = new RelativeLayout.LayoutParams(web.adWidth, web.adHeight);
		size.addRule(RelativeLayout.CENTER_IN_PARENT);
		web.videoView.setLayoutParams(size);
		web.speakerPlayer = mp;
		// speakerOn starts false to match the zero volume set on the next line.
		web.speakerOn = false;
		mp.setVolume(0.0F, 0.0F);
		web.soundButton = new ImageButton(web.context);
		web.soundButton.setBackgroundDrawable(web.getDrawable("/mute.png"));
		web.soundButton.setOnClickListener(this);
		// The button is a square half the ad's height, for example 25 by 25 px on a 50 px banner,
		// pinned to the bottom right.
		int side = web.adHeight / 2;
		RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(side, side);
		corner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		web.addView(web.soundButton, corner);
	}

	@Override
	public void onClick(View v) {
		web.switchSpeaker();
	}
}
