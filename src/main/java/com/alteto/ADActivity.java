/*
 * Plays the video from the "path" extra on a black full-screen layout. When the "type" extra is
 * "web_video", it first places a web view showing the "web_path" page underneath.
 * Parameter.isAdActivity is true from creation until destruction. Both the end of playback and a
 * playback error finish the activity.
 */
package com.alteto;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alteto.unit.Parameter;

/**
 * Plays a video ad full screen, over its web page for "web_video", and closes when it ends or
 * cannot play.
 */
public class ADActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parameter.isAdActivity = true;
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		setContentView(root);
		if ("web_video".equals(getIntent().getStringExtra("type"))) {
			BaseWebView page = new BaseWebView(this, 2);
			page.setActivity(this);
			// The page is added before the video, so the video, as the later child, draws over it.
			root.addView(page);
			page.loadUrl(getIntent().getStringExtra("web_path"));
		}
		VideoView video = new VideoView(this);
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(video, center);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		video.start();
	}

	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	/**
	 * Returning true tells the VideoView the error is handled, so it shows no error dialog of its
	 * own.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		Parameter.isAdActivity = false;
		super.onDestroy();
	}
}
