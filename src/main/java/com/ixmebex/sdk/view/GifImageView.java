/*
 * Animates a GIF decoded by GifDecoder onto one bitmap shown in the view. Each setGif variant runs
 * the same order: release, prepareBitmap, load the decoder, adjustFrameRate, prepareBitmap at the
 * GIF's size, startTimer. A Timer fires FrameTickTask, whose message reaches handleMessage, which
 * draws the current frame, advances the decoder, and restarts the timer at a slower rate when a
 * frame asks for a longer delay. release stops the timer and frees the decoder, and detaching from
 * the window also recycles the bitmap.
 */
package com.ixmebex.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixmebex.sdk.tools.GifDecoder;
import com.ixmebex.sdk.tools.GifFrame;
import com.ixmebex.sdk.utils.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class GifImageView extends ImageView implements Handler.Callback {
	private Bitmap bitmap;
	private Timer timer;
	/**
	 * Frames per second; release puts it back to 12.
	 */
	private float frameRate = 12;
	Handler handler;
	private GifDecoder gifDecoder;
	/**
	 * Set by setGifSpeed; it stops handleMessage from slowing the timer to match frame delays.
	 */
	private boolean fixedSpeed = false;

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}

	public GifImageView(Context context) {
		super(context);
		initHandler();
	}

	/**
	 * Scales the frame to fit the bitmap while keeping the GIF's aspect ratio, centred. Example: a
	 * 200x100 bitmap and a 100x100 GIF give h 100 and w 100 with x offset 50, so a frame at x 10
	 * is drawn at 60.
	 */
	private void drawFrame(GifFrame frame) {
		if (bitmap != null && gifDecoder != null && bitmap.getWidth() > 0
				&& bitmap.getHeight() > 0 && gifDecoder.getWidth() > 0
				&& gifDecoder.getHeight() > 0) {
			Canvas canvas = new Canvas();

			// An immutable bitmap, such as one passed to setBmp, cannot back a Canvas, so it is
			// swapped for a mutable ARGB_4444 copy and the old one recycled.
			if (!bitmap.isMutable()) {
				Bitmap old = bitmap;
				bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
				old.recycle();
			}
			canvas.setBitmap(bitmap);
			float cr = bitmap.getWidth() * 1.0f / bitmap.getHeight();
			float dr = gifDecoder.getWidth() * 1.0f / gifDecoder.getHeight();
			int w, h;
			if (cr > dr) {
				h = bitmap.getHeight();
				w = Math.round(h * dr);
			} else {
				w = bitmap.getWidth();
				h = Math.round(w / dr);
			}
			int x = (bitmap.getWidth() - w) / 2 + frame.getX() * w
					/ gifDecoder.getWidth();
			int y = (bitmap.getHeight() - h) / 2 + frame.getY() * h
					/ gifDecoder.getHeight();
			Rect src = new Rect(0, 0, frame.getBitmap().getWidth(), frame
					.getBitmap().getHeight());
			Rect dst = new Rect(x, y, x + frame.getBitmap().getWidth() * w
					/ gifDecoder.getWidth(), y + frame.getBitmap().getHeight()
					* h / gifDecoder.getHeight());
			canvas.drawBitmap(frame.getBitmap(), src, dst, null);
			canvas.save();
		}
	}

	/**
	 * Reads the stream one byte at a time into memory, then decodes. On an IOException gifDecoder
	 * keeps its value, which is null after release. Both streams are closed either way.
	 */
	private void loadGif(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			gifDecoder = GifDecoder.decode(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SdkUtils.flushAndClose(out);
			SdkUtils.closeStream(in);
		}
	}

	private void initHandler() {
		handler = new Handler(this);
	}

	/**
	 * The delay is 1000 / frameRate ms: 12 fps gives 83 ms, and a rate of 0 falls back to 100 ms.
	 * The first tick fires at once.
	 */
	private void startTimer() {
		int delay;
		if (frameRate != 0) {
			delay = (int) (1000.0 / frameRate);
		} else {
			delay = 100;
		}
		timer = new Timer();
		timer.schedule(new FrameTickTask(this), 0, delay);
	}

	/**
	 * Lowers the frame rate to the current frame's delay (at least 100 ms).
	 */
	private void adjustFrameRate() {
		// Example: a first frame delay of 250 ms gives 4 fps, which is below 12, so 4 is used; any
		// delay of 100 ms or less gives 10 fps.
		if (gifDecoder != null && gifDecoder.getFrame() != null) {
			int delay = gifDecoder.getFrame().getDelay();
			if (delay <= 100) {
				delay = 100;
			}
			float newFrameRate = 1000.0f / delay;
			if (newFrameRate < frameRate)
				frameRate = newFrameRate;
		}
	}

	/**
	 * Uses the decoder's size when one is loaded, or else the view's hit rectangle. The first call
	 * in setGif runs after release has cleared the decoder, so it uses the view's bounds. The old
	 * bitmap is recycled before the new one replaces it.
	 */
	private void prepareBitmap() {
		try {
			Rect bounds = new Rect();
			getHitRect(bounds);
			int w = bounds.width();
			int h = bounds.height();
			if (this.gifDecoder != null) {
				w = gifDecoder.getWidth();
				h = gifDecoder.getHeight();
			}
			if (w > 0 && h > 0) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_4444);
				SdkUtils.setImageBitmapSafely(this, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removing message 1 drops ticks already queued so they do not draw after the timer stops.
	 * frameRate is reset only if a timer has been created.
	 */
	public void release() {
		if (timer != null) {
			handler.removeMessages(1);
			timer.cancel();
			frameRate = 12;
		}
		if (gifDecoder != null) {
			gifDecoder.release();
			gifDecoder = null;
		}
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		setImageBitmap(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (gifDecoder != null) {
			try {
				// The frame taken before advance is the one drawn, so each tick shows one frame
				// and moves on to the next.
				GifFrame frame = gifDecoder.getFrame();
				gifDecoder.advance();
				if (frame != null) {
					Bitmap frameBitmap = frame.getBitmap();
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						if (bitmap == null) {
							prepareBitmap();
						}
						if (bitmap != null) {
							drawFrame(frame);
							GifImageView.this.setImageBitmap(bitmap);
						}

						if (!fixedSpeed) {// 根据不同帧率调整帧率
							int delay = frame.getDelay();
							if (delay <= 100) {
								delay = 100;
							}
							float newFrameRate = 1000.0f / delay;
							// The rate is only ever lowered, never raised. Example: a 50 ms delay
							// is raised to 100, giving 10 fps, below 12, so the timer restarts
							// with a 100 ms period.
							if (newFrameRate < frameRate) {
								frameRate = newFrameRate;
								timer.cancel();
								startTimer();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setBmp(Bitmap bmp) {
		// Stops any animation first, so a static bitmap is not overdrawn by a pending frame.
		release();
		if (bmp != null) {
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				this.bitmap.recycle();
			}
			this.bitmap = bmp;
			SdkUtils.setImageBitmapSafely(this, bmp);
		}
	}

	public void setGif(int resourceId) {
		try {
			release();
			prepareBitmap();
			InputStream in = getResources().openRawResource(resourceId);
			loadGif(in);
			adjustFrameRate();
			prepareBitmap();
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setGif(final GifDecoder gifDecoder) {
		release();
		prepareBitmap();
		this.gifDecoder = gifDecoder;
		adjustFrameRate();
		prepareBitmap();
		startTimer();
	}

	public void setGif(final InputStream in) {
		try {
			release();
			prepareBitmap();
			loadGif(in);
			adjustFrameRate();
			prepareBitmap();
			startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect at the next startTimer, because a running timer keeps its period.
	 */
	public void setGifSpeed(int speed) {
		this.frameRate = speed;
		fixedSpeed = true;
	}
}
