/*
 * Timer task that, on each tick, posts message 1 to the GifImageView's handler so frame drawing
 * leaves the timer thread.
 */
package com.ixmebex.sdk.view;

import android.os.Message;

import java.util.TimerTask;

/**
 * 帧定时器
 * 
 */
class FrameTickTask extends TimerTask {
	final GifImageView view;

	FrameTickTask(GifImageView v) {
		view = v;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		view.handler.sendMessage(msg);
	}
}
