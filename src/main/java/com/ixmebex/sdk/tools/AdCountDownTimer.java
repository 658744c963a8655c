/*
 * Ticks through a Handler on the main looper and measures the time left against an end time on the
 * elapsed-real-time clock. Because of that, pause and resume only need to save the time left and
 * rebuild the end time from it.
 */
package com.ixmebex.sdk.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts a time down in steps of interval, telling onTick the time left and the percent gone, and
 * onFinish at the end, on the main thread. It can be paused and resumed.
 */
public abstract class AdCountDownTimer {
	private final long total;
	private final long interval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long left;
	private long endAt;
	private boolean running;

	private final Runnable tick = new Runnable() {
		public void run() {
			left = Math.max(0, endAt - SystemClock.elapsedRealtime());
			if (left <= 0) {
				running = false;
				onFinish();
				return;
			}
			// Percent is time gone over total, so a total of 5000 with 2000 left gives 60. The
			// next wait is capped at the time left, so the last tick lands on the end.
			onTick(left, (int) (100 * (total - left) / total));
			handler.postDelayed(this, Math.min(interval, left));
		}
	};

	public AdCountDownTimer(long millisInFuture, long countDownInterval) {
		total = millisInFuture;
		interval = countDownInterval;
		left = millisInFuture;
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	public synchronized void start() {
		// If the timer is already running, resume returns at once and the current end time stands.
		left = total;
		resume();
	}

	public synchronized void cancel() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public synchronized void pause() {
		if (running) {
			left = Math.max(0, endAt - SystemClock.elapsedRealtime());
			cancel();
		}
	}

	public synchronized void resume() {
		if (running)
			return;
		running = true;
		endAt = SystemClock.elapsedRealtime() + left;
		handler.post(tick);
	}
}
