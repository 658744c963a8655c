/*
 * Loads a banner ad, builds an MraidView from its first media file, and lays it out with a close
 * button inside the adapter. It reloads the ad on a java.util.Timer in two ways. start2 schedules
 * the initial AdRefreshTask directly. scheduleRefresh posts a delayed SCHEDULE message, and
 * TimerHandler then schedules a fresh AdRetryTask. Base-class flags gate both paths. stop cancels
 * the timers and sets paused, and resume clears every flag through resetState. The controller
 * registers itself as AdBrowserView's static event listener and, unless alwaysRequest is set,
 * pauses while that view shows and resumes when it hides.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.ImageTypeChecker;
import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.animation.RandomAnimator;
import com.ixmebex.sdk.conListener.AdEventListener;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.mraid.MRAIDViewListener;
import com.ixmebex.sdk.mraid.web.MraidView;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.view.AdBrowserView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/** Banner广告*/
public class AdBannerController extends BaseAdController implements
		AdEventListener {
	/** 控制器的处理器*/
	public Handler handler;

	/** Message that restarts the refresh timer. */
	static final int SCHEDULE = 1;

	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Passed to MraidView; computeLayout sets it and falls back to 1 when the media has no size.
	 */
	private int scale;

	private final int defaultRefreshTime = 30; // seconds

	/**
	 * In seconds; scheduleRefresh treats -1 as disabled, while sendTrackingEvents keeps it at 30
	 * or more.
	 */
	private int refreshTime = defaultRefreshTime;

	/**
	 * When true, pause, resume and the AdBrowserView show and hide callbacks all do nothing.
	 */
	private boolean alwaysRequest = false;
	private View adView;
	private AdBannerAdapter container;

	/**
	 * stop cancels and nulls this and the timer; scheduleRefresh replaces both, since a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private TimerTask refreshTask = new AdRefreshTask(this);

	private Timer refreshTimer = new Timer();

	private AdBannerListener bannerListener;

	private AdEventListener launchListener;
	
	public AdBannerController(Context context, String queryStr,AdBannerAdapter adview) {
		super(context, queryStr);

		handler = new TimerHandler(this);

		container = adview;

		// registor the class as the listener
		AdBrowserView.setAdEventListener(this);

	}

	private void startRefreshTimer() {
		LogUtil.LOG_I("");
		// First run after 100 ms, then every refreshTime seconds (30 gives 30000 ms). The same
		// task can be scheduled only once, so start2 must run at most once and before stop nulls
		// the timer.
		refreshTimer.schedule(refreshTask, 100, refreshTime * 1000);
	}

	private void loadAdView() {

		if (adView != null) {
			container.removeView(adView);
		}

		// Also removes the old close button so layoutAdView can add it again.
		container.removeAllViews();

		MraidEventListener adListener = new MraidEventListener();

		computeLayout();

		// Not added to the container yet; mraidViewLoaded calls layoutAdView once the content has
		// loaded.
		adView = new MraidView(context, null, media.content, supportedFeatures,
				adListener, this, scale, media.width);

	}

	private void layoutAdView() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutWidth,layoutHeight);

		adView.setLayoutParams(lp);

		container.addView(adView);

		layoutCloseButton();

		adView.getLeft();
		adView.getRight();
		startAnimations();
	}

	private void layoutCloseButton() {
		// 15 dp in pixels, multiplied before dividing. At densityDpi 320 this gives 30 px; at 240
		// it gives 3600/160 = 22, with the fraction truncated.
		int buttonLength = 15 * displayMetrics.densityDpi / 160;
		FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(buttonLength,
				buttonLength);
		buttonLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		closeButton.setLayoutParams(buttonLp);

		container.addView(closeButton);
	}

	private void computeLayout() {

		// Without a media size, scale becomes 1 and the layout sizes keep their previous values.
		if (media == null || media.width == null || media.height == null) {

			LogUtil.LOG_E(
					"AdBaseContorller",
					"mAdMedia: "
							+ media
							+ "width: "
							+ (media == null ? "null" : media.width)
							+ "height: "
							+ (media == null ? "null"
									: media.height));
			scale = 1;
			return;
		}

		// Width and height are numeric strings; a non-number throws NumberFormatException here.
		int mediaWidth = Integer.valueOf(media.width);
		int mediaHeight = Integer.valueOf(media.height);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth;
		int screenHeight;
		// Unless rotation is followed, landscape metrics are swapped so sizes are measured as in
		// portrait.
		if (AdManager.isRelateScreenRotate) {
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		} else {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			} else {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}
		}

		int phoneWidth = container.getLayoutParams().width;
		int phoneHeight = container.getLayoutParams().height;
		if (phoneWidth > 0) {
			phoneWidth = phoneWidth >= screenWidth ? screenWidth : phoneWidth;
		}
		if (phoneHeight > 0) {
			phoneHeight = phoneHeight < screenHeight ? phoneHeight
					: screenHeight;
		}
		// Without a reference size the ad spans the screen width and keeps its aspect ratio. For
		// example, 320x50 media on a 720 px screen gives 720x112 (50*720/320). A media width of 0
		// would throw ArithmeticException.
		if (!hasReferenceSize) {
			layoutWidth = screenWidth;
			layoutHeight = mediaHeight * screenWidth / mediaWidth;
		} else {
			layoutWidth = referenceWidth;
			layoutHeight = referenceHeight;
		}
		scale = computeScale(mediaWidth, mediaHeight, layoutWidth, layoutHeight);

		LogUtil.LOG_D(
				"AdBaseContorller",
				"mediaWidth:" + mediaWidth + "mediaHeight:"
						+ mediaHeight + "layoutWidth:"
						+ layoutWidth + "layoutHeight:"
						+ layoutHeight + "scale:" + scale);
	}

	/**
	 * Clears every flag that requestAd and scheduleRefresh check, so a refresh can be scheduled
	 * again.
	 */
	private void resetState() {
		initialized = false;
		stateFlag = false;
		stopped = false;
		modeFlag = false;
		paused = false;

	}

	@Override
	public void onShow() {
		if (!alwaysRequest)
			pause();
	}

	public void sendTrackingEvents(int time) {
		if (time < 30) {
			refreshTime = defaultRefreshTime;
		} else {
			refreshTime = time;
		}
	}

	/**
	 * 设置监听
	 */
	public void setAdBannerListener(AdBannerListener listener) {

		bannerListener = listener;
	}

	/**
	 * 设置广告载体加 载监听
	 */
	public void setAdLaunchListener(AdEventListener al) {

		launchListener = al;
	}

	@Override
	protected void onAdLoaded(Ad ad) {
		// Only the first ad, creative and media file are read. media is stored before the type
		// check, so it stays set even when the load is treated as failed.
		String adType = ad.ads.get(0).creatives.get(0).type;
		media = ad.ads.get(0).creatives.get(0).mediaFiles.get(0);
		if (adType.equalsIgnoreCase("ban") && media != null
				&& !TextUtils.isEmpty(media.content)) {

			LogUtil.LOG_D(this, "banner onSuccessed" + media.url);

			if (bannerListener != null)
				bannerListener.onReceiveBannerAd();
		} else {
			onLoadFailed();
		}
	}

	public void setAlwaysRequest(boolean status) {
		this.alwaysRequest = status;
	}

	@Override
	public void onHide() {
		if (!alwaysRequest)
			resume();
	}

	/**
	 * TimerHandler checks this again when a SCHEDULE message arrives, because the flags may have
	 * changed during the delay.
	 */
	public boolean requestAd() {

		return !initialized && !stateFlag && !stopped && !modeFlag && !paused;

	}

	@Override
	public void start2() {
		// Marks the controller started and begins periodic reloads with the AdRefreshTask made at
		// construction.
		super.start2();
		started = true;
		startRefreshTimer();
	}

	public void sendImpression() {
		// Only builds the view; layout, animations and the code-10 report follow in
		// mraidViewLoaded.
		loadAdView();
	}

	@Override
	protected void onLoadFailed() {
		if (bannerListener != null)
			bannerListener.onFailedToReceiveBannerAd();
	}

	protected void startAnimations() {
		RandomAnimator.playRandomAnimation(adView);
		RandomAnimator.playRandomAnimation(closeButton);
	}

	final public void pause() {
		LogUtil.LOG_D(this, "visibilePause");
		if (!alwaysRequest) {
			// paused holds off requestAd and scheduleRefresh until resume clears it.
			paused = true;
			// stop also cancels the timers and unregisters from AdBrowserView, so resume has to
			// rebuild them.
			stop();
		}
	}

	final public void resume() {
		LogUtil.LOG_D(this, "visibileResume");
		if (!alwaysRequest) {
			// Clears paused and the other flags first, so scheduleRefresh passes its checks.
			resetState();
			scheduleRefresh();
		}
	}

	@Override
	public void stop() {
		super.stop();
		if (refreshTask != null)
			refreshTask.cancel();
		refreshTask = null;

		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTimer = null;
		// Drops any pending SCHEDULE message, which could otherwise reschedule refreshing after
		// stop.
		handler.removeMessages(SCHEDULE);

		// unregister the event listener
		AdBrowserView.setAdEventListener((AdEventListener) null);

		// Sets paused as well, so requestAd stays false until resetState runs.
		paused = true;
	}

	/**
	 * Initiate automatic refresh after refreshTime seconds.
	 */
	final public void scheduleRefresh() {

		LogUtil.LOG_D(this,
				String.valueOf(refreshTime != -1)
						+ String.valueOf(initialized)
						+ String.valueOf(stateFlag)
						+ String.valueOf(modeFlag)
						+ String.valueOf(stopped)
						+ String.valueOf(paused));

		// After resume every flag is clear, so with refreshTime 30 a new task and timer are made
		// and SCHEDULE fires 30000 ms later.
		if (refreshTime != -1 && !initialized && !stateFlag && !stopped && !modeFlag
				&& !paused) {
			refreshTask = new AdRetryTask(this);
			refreshTimer = new Timer();
			Message msg = handler.obtainMessage(SCHEDULE);
			handler.sendMessageDelayed(msg, (refreshTime * 1000));
		}

		// Registers even when no refresh is scheduled, restoring the listener that stop removed.
		AdBrowserView.setAdEventListener(this);// 注册listener
		started = true;
	}

	/**
	 * Receives MraidView callbacks and turns load, touch, close, expand and resize into layout,
	 * click handling and reportEvent calls.
	 */
	class MraidEventListener implements MRAIDViewListener {
		@Override
		public void mraidViewClose(MraidView view) {
			reportEvent(103);
			if (browserView != null) {
				browserView.finish();
			}
		}

		@Override
		public void mraidViewExpand(MraidView view) {
			reportEvent(41);
		}

		@Override
		public void mraidViewLoaded(MraidView view) {

			// The view must be laid out and animated before the load is reported.
			layoutAdView();
			reportEvent(10);
		}

		@Override
		public void mraidViewOnTouch(MraidView view, MotionEvent event) {
			// Only ACTION_DOWN counts. Click tracking is always sent, but the banner listener and
			// handleClickEvent run only for jpg, png or gif media, and media.type must not be
			// null.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendClickTrack();
				if (ImageTypeChecker.isImageExtension(media.type))

				{

					if (bannerListener != null)
						bannerListener.onClickBanner();

					handleClickEvent();
				}
			}
		}

		@Override
		public boolean mraidViewResize(MraidView mraidView, int width,
				int height, int offsetX, int offsetY) {
			reportEvent(40);
			return true;
		}
	}

	/**
	 * Handler that restarts the refresh timer
	 */
	static class TimerHandler extends Handler {

		/**
		 * Weak, so pending messages do not keep the controller alive; a message that arrives after
		 * collection is dropped.
		 */
		private WeakReference<AdBannerController> controllerRef;

		public TimerHandler(AdBannerController con) {
			controllerRef = new WeakReference<AdBannerController>(con);

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCHEDULE:
				if (controllerRef.get() != null && controllerRef.get().requestAd()) {
					LogUtil.LOG_D("start timer");
					try {

						// Uses the task and timer scheduleRefresh created: first run after 100 ms,
						// then every refreshTime seconds.
						controllerRef.get().refreshTimer
								.schedule(controllerRef.get().refreshTask, 100,
										controllerRef.get().refreshTime * 1000);
						LogUtil.LOG_D("handle", "done");
					} catch (Exception e) {
						// An IllegalStateException from a cancelled timer or an already-scheduled
						// task ends up here and is only logged.
						LogUtil.LOG_E("schedule", e.getMessage());
					}
				}
				break;

			default:
				break;
			}
		}
	};

}
