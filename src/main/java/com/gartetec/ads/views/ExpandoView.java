/*
 * Lays out a black full-width panel holding a VideoView, a preview image above it, and two square
 * buttons in the top corners. The preview hides once the video is prepared, and
 * loadVideoPreviewImage starts playback after the image arrives when the type is 1. The
 * full-screen button flips fullScreen, swaps its image and requests a layout, which onMeasure then
 * enforces; the close button and the optional duration timer both finish the hosting activity, and
 * destroy cancels that timer and stops playback.
 */
package com.gartetec.ads.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gartetec.ads.adutils.ImagePreviewLoader;
import com.gartetec.ads.buttons.AdResourceManager;
import com.gartetec.utils.DisplayUtils;

/**
 * A video ad in a window at the top or bottom of the screen, showing its preview image until the
 * video plays; type 1 plays a video, type 2 shows only the image. Its buttons toggle full screen
 * and close it.
 */
public class ExpandoView extends RelativeLayout {
	public interface OnFullScreenButtonClickListener {
		void onFullScreenButtonClick();
	}

	protected final VideoView videoView;
	protected final ImageView previewImage;
	final ImageView fullScreenButton, closeButton;
	private final int type;
	/**
	 * Read by getExpandoHeight on every measure, so any change to it must be followed by
	 * requestLayout.
	 */
	boolean fullScreen = false;
	private OnFullScreenButtonClickListener listener;
	private final Handler handler = new Handler();
	/**
	 * Finishes only when the view's context is itself an Activity; with any other context closing
	 * does nothing.
	 */
	private final Runnable close = new Runnable() {
		public void run() {
			if (getContext() instanceof Activity)
				((Activity) getContext()).finish();
		}
	};

	public ExpandoView(Context context, int position, int type) {
		super(context);
		this.type = type;
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				previewImage.setVisibility(View.INVISIBLE);
			}
		});
		LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fill.addRule(CENTER_IN_PARENT);
		addView(videoView, fill);
		previewImage = new ImageView(context);
		previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added after the video view, so it is drawn above it and covers it until onPrepared makes
		// it invisible.
		addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 27 dp converted at the display density and truncated, e.g. 27 × 2.0 = 54 px on a
		// density-2 screen.
		int side = (int) DisplayUtils.dpToPx(27, context);
		fullScreenButton = button(AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON, ALIGN_PARENT_LEFT, side);
		fullScreenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				fullScreen = !fullScreen;
				fullScreenButton.setImageDrawable(AdResourceManager.getInstance().getButtonDrawable(getContext(), fullScreen
						? AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_DISABLE_BUTTON
						: AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
				requestLayout();
				if (listener != null)
					listener.onFullScreenButtonClick();
			}
		});
		closeButton = button(AdResourceManager.ButtonType.GENERIC_CLOSE_BUTTON, ALIGN_PARENT_RIGHT, side);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close.run();
			}
		});
	}

	/**
	 * side is a RelativeLayout rule, ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT, added next to
	 * ALIGN_PARENT_TOP to pin the button in that corner.
	 */
	private ImageView button(AdResourceManager.ButtonType image, int side, int size) {
		ImageView button = new ImageView(getContext());
		button.setImageDrawable(AdResourceManager.getInstance().getButtonDrawable(getContext(), image));
		LayoutParams corner = new LayoutParams(size, size);
		corner.addRule(ALIGN_PARENT_TOP);
		corner.addRule(side);
		addView(button, corner);
		return button;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored and the view is always measured at exactly the computed
		// size, e.g. 1080 × 607 on a 1080-pixel-wide screen when not full screen.
		super.onMeasure(MeasureSpec.makeMeasureSpec(getExpandoWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getExpandoHeight(), MeasureSpec.EXACTLY));
	}

	public int getExpandoWidth() {
		return DisplayUtils.getWidthByRatio(getContext(), 1.0);
	}

	/** A 16:9 window, or the whole screen while full screen. */
	public int getExpandoHeight() {
		return fullScreen ? DisplayUtils.getHeightByRatio(getContext(), 1.0)
				: DisplayUtils.getWidthByRatio(getContext(), 0.5625);
	}

	public void setOnFullScreenButtonClickListener(OnFullScreenButtonClickListener listener) {
		this.listener = listener;
	}

	public void setVideoURL(String url) {
		videoView.setVideoURI(Uri.parse(url));
	}

	/** Closes the ad after duration ms; 0 keeps it open. */
	public void setDuration(int duration) {
		if (duration > 0)
			handler.postDelayed(close, duration);
	}

	public void loadVideoPreviewImage(String url) {
		ImagePreviewLoader loader = new ImagePreviewLoader(previewImage);
		loader.setListener(new ImagePreviewLoader.ImagePreviewListener() {
			public void onImageLoaded() {
				// Any other type keeps only the image; the video is never started here.
				if (type == 1)
					videoView.start();
			}
		});
		loader.execute(url);
	}

	public void destroy() {
		// Cancelling close stops a pending timer from finishing the activity after the ad is gone.
		handler.removeCallbacks(close);
		videoView.stopPlayback();
	}
}
