/*
 * Shows a full-screen splash creative in an AdSplash container and caches the last accepted
 * creative in SharedPreferences, with one store per screen orientation. loadAd calls reload when
 * autoLoad allows, and onAdLoaded keeps a response only when it is an "fs" creative with content,
 * saving it through saveAdToPrefs. In preload mode start2 answers the listener from that cache
 * instead, then refreshes it. showAd builds an MraidView, and only its mraidViewLoaded callback
 * calls showSplash, which lays out the ad, tips text and close button, starts the countdown and
 * schedules SplashTimerTask to end the splash; stop and onCancel cancel those timers.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.Common;
import com.ixmebex.sdk.ImageTypeChecker;
import com.ixmebex.sdk.ads.AdSplash;
import com.ixmebex.sdk.adsListener.AdSplashListener;
import com.ixmebex.sdk.animation.RandomAnimator;
import com.ixmebex.sdk.conListener.AnimationCallback;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.mraid.MRAIDViewListener;
import com.ixmebex.sdk.mraid.web.MraidView;
import com.ixmebex.sdk.tools.AdCountDownTimer;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.common.StringSetPrefs;
import com.ixmebex.sdk.view.AdBrowserView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AdSplashController extends BaseAdController implements AnimationCallback {
	/**
	 * Package-visible so SplashTimerTask can reach it; restoreAdFromPrefs and SplashTimerTask call
	 * it without a null check, so it must be set before start2 in preload mode and before the
	 * close task fires.
	 */
	AdSplashListener splashListener;

	/**
	 * Starts at 5 and sizes both the countdown timer and the close delay; each countdown tick
	 * overwrites it with the whole seconds left, so later reads see the remaining count.
	 */
	private int countDownSeconds =5;
	/**
	 * A cancelled java.util.Timer cannot schedule another task, so showSplash must not run after
	 * stop.
	 */
	private Timer timer = new Timer();

	private AdSplash container;
	private View adView;
	private TextView tipsView;

	private boolean animateEnabled = true;
	/**
	 * When true, onAdLoaded and onLoadFailed stay silent and only fill the cache; the listener
	 * hears about the ad when start2 restores it.
	 */
	private boolean isPreload;

	/**
	 * Chosen once in the constructor from the orientation at that time; saving, restoring and
	 * isCacheEmpty all use it.
	 */
	private SharedPreferences prefs;
	/**
	 * Fixed by checkNetwork in the constructor; when false, loadAd and restoreAdFromPrefs skip
	 * reload.
	 */
	private Boolean autoLoad = true;
	/**
	 * Start at the screen size and are replaced by computeScale before showSplash uses them to
	 * size the ad view.
	 */
	private int layoutWidth;
	private int layoutHeight;
	private int scale;
	private Boolean countDownEnabled =true;
	private AdCountDownTimer countDown;

	/**
	 * Set only by showSplash, so onCancel needs showSplash to have run first.
	 */
	private TimerTask closeTask;

	/**
	 * The cache store, the countdown length (5 s as 5000 ms ticking every 1000 ms) and autoLoad
	 * are all fixed here from the state at construction time.
	 */
	public AdSplashController(Context context, String adSpaceKey,
			AdSplash adSplash, boolean isPreload) {
		super(context, adSpaceKey);

		this.container = adSplash;
		this.isPreload = isPreload;

		DisplayMetrics displayMetrics = this.context.getResources()
				.getDisplayMetrics();
		layoutWidth = displayMetrics.widthPixels;
		layoutHeight = displayMetrics.heightPixels;

		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			prefs = this.context.getSharedPreferences("creative_port",
					Context.MODE_PRIVATE);

		} else {
			prefs = this.context.getSharedPreferences("creative_land",
					Context.MODE_PRIVATE);
		}

		// Registers this controller as a static callback; stop clears it again with null.
		AdBrowserView.setCallback(this);

		countDown = new SplashCountDownTimer(countDownSeconds * 1000, 1000);
		checkNetwork();

	}

	/********** Mraid Listeners **********/
	class SplashMraidListener implements MRAIDViewListener {
		/**
		 * The creative is added to the screen only here, once the web view reports it has loaded.
		 */
		@Override
		public void mraidViewLoaded(MraidView mraidView) {
			showSplash();
			reportEvent(10);
		}

		@Override
		public void mraidViewOnTouch(MraidView mraidView,
				MotionEvent event) {
			// Only the press counts, so one tap sends one click track; for image media the
			// listener and click handling also run, while other media types only send the track.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendClickTrack();
				if (ImageTypeChecker.isImageExtension(media.type)) {
					if (splashListener != null)
						splashListener.onClickSplash();
					handleClickEvent();
				}
			}
		}

		@Override
		public void mraidViewClose(MraidView mraidView) {
			reportEvent(103);
		}

		@Override
		public void mraidViewExpand(MraidView mraidView) {
			reportEvent(41);
		}

		@Override
		public boolean mraidViewResize(MraidView mraidView, int width,
				int height, int offsetX, int offsetY) {
			reportEvent(40);

			return true;
		}

	};

	/********** Save & Restore Ad Media on SharedPreferences **********/
	private void saveAdToPrefs(Ad ad) {
		// Ids come from the first ad and its first creative; the remaining fields come from media,
		// which onAdLoaded set to that creative's first media file.
		SharedPreferences.Editor editor = prefs.edit();

		// Null fields are skipped rather than removed, so a key left out keeps whatever an earlier
		// save stored; an event of 0 is treated the same way.
		if (media.biddingId != null)
			editor.putLong("biddingId", media.biddingId);
		if (ad.ads.get(0).adId != null)
			editor.putLong("adId", ad.ads.get(0).adId);
		if (ad.ads.get(0).creatives.get(0).creativeId != null)
			editor.putLong("creativeId", ad.ads.get(0).creatives.get(0).creativeId);

		if (media.content != null)
			editor.putString("content", media.content);
		if (media.height != null)
			editor.putString("height", media.height);
		if (media.type != null)
			editor.putString("type", media.type);
		if (media.width != null)
			editor.putString("width", media.width);
		if (media.value != null)
			editor.putString("value", media.value);

		if (media.event != 0)
			editor.putInt("event", media.event);

		// The URL lists are stored as sets, so duplicate URLs collapse to one and their order is
		// not kept on restore.
		Set<String> set = new HashSet<String>();
		set.addAll(ad.ads.get(0).creatives.get(0).impression);
		// putStringSet exists from API 11; older platforms go through the StringSetPrefs helper
		// instead.
		if(Build.VERSION.SDK_INT < 11){
	    	StringSetPrefs.putStringSet(editor, "impression", set);
	    }else{
	    	editor.putStringSet("impression", set);
	    }
		set.clear();

		set.addAll(ad.ads.get(0).creatives.get(0).clickTrackUrl);
		if(Build.VERSION.SDK_INT < 11){
	    	StringSetPrefs.putStringSet(editor, "clickTrackUrl", set);
	    }else{
	    	editor.putStringSet("clickTrackUrl", set);
	    }
		set.clear();
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	/**
	 * WIFI turns autoLoad on, no active network (empty name) turns it off, and MOBILE defers to
	 * the radio type; any other type name leaves autoLoad at its default true.
	 */
	private void checkNetwork() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Starts empty so that a missing active network lands in the "" case instead of switching
		// on a null String.
		String type = "";
		if (networkInfo != null) {
			type = networkInfo.getTypeName();
		}

		TelephonyManager mTelephonyManager = (TelephonyManager) context  
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (type) {
		case "WIFI":
			autoLoad = true;
			break;
		case "":
			autoLoad = false;
			break;
		case "MOBILE":
			// slow 2G networks turn auto loading off, all others turn it on
			switch (mTelephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:

				autoLoad = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:

				autoLoad = false;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:

				autoLoad = false;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:

				autoLoad = false;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:

				autoLoad = false;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				autoLoad = true;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				autoLoad = true;
				break;
			default:
				autoLoad = true;
				break;
			}
			break;
		}
	}

	/**
	 * Absent keys come back as empty strings, 0 or empty lists, and creativeId is not restored.
	 * Empty content reports failure and anything else success; afterwards reload, when autoLoad
	 * allows, fetches a fresh ad that onAdLoaded saves over this cache for the next start.
	 */
	private void restoreAdFromPrefs() {

		media = new Ad.AdMedia();
		adBody = new Ad.AdBody();
		creative = new Ad.AdCreative();
		String content = prefs.getString("content", "");
		String width = prefs.getString("width", "");
		String height = prefs.getString("height", "");
		Long adId = prefs.getLong("adId", 0);
		Long biddingId = prefs.getLong("biddingId", 0);

		String type = prefs.getString("type", "");
		String value = prefs.getString("value", "");

		int event = prefs.getInt("event", 0);

		ArrayList<String> impression = new ArrayList<String>();
		ArrayList<String> clickUrl = new ArrayList<String>();
		if(Build.VERSION.SDK_INT >= 11){
			Set<String> set = prefs.getStringSet("impression", null);
			if (set != null) {
				impression.addAll(set);
			}
			set = prefs.getStringSet("clickTrackUrl", null);
			if (set != null) {
				clickUrl.addAll(set);
			}
		}else{
			// The helper gets an empty default, so a missing key yields an empty list, matching
			// the null checks on newer platforms.
			Set<String> set = StringSetPrefs.getStringSet(prefs, "impression", new HashSet<String>());
			if (set != null) {
				impression.addAll(set);
			}
			set = StringSetPrefs.getStringSet(prefs, "clickTrackUrl", new HashSet<String>());
			if (set != null) {
				clickUrl.addAll(set);
			}
		}

		adBody.adId = adId;
		media.content=content;
		media.width=width;
		media.height=height;
		media.biddingId=biddingId;
		media.type=type;
		creative.impression=impression;
		creative.clickTrackUrl=clickUrl;
		media.event=event;
		media.value=value;

		if (content.equalsIgnoreCase("")) {
			splashListener.onFailedToReceiveSplashAd();
		} else {
			splashListener.onReceiveSplashAd();
		}
		if (autoLoad) {
			this.reload();
		}
	}

	/**
	 * Integer.valueOf throws NumberFormatException for an empty or non-numeric width or height.
	 */
	private void computeScale() {
		int mw = Integer.valueOf(media.width);
		int mh = Integer.valueOf(media.height);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int cw = 0, ch = 0;
		// With AdManager.isRelateScreenRotate set, the metrics are used as they are; otherwise
		// landscape metrics are swapped, so a 1920x1080 landscape screen gives cw 1080 and ch
		// 1920.
		if (AdManager.isRelateScreenRotate) {
			cw = metrics.widthPixels;
			ch = metrics.heightPixels;
		} else {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				cw = metrics.heightPixels;
				ch = metrics.widthPixels;
			} else {
				cw = metrics.widthPixels;
				ch = metrics.heightPixels;
			}
		}

		// A reference size, when set, replaces the screen size as the layout area.
		if (!hasReferenceSize) {
			layoutWidth = cw;
			layoutHeight = ch;
		} else {
			layoutWidth = referenceWidth;
			layoutHeight = referenceHeight;
		}

		// Calls the four-argument overload, not this method.
		scale = computeScale(mw, mh, layoutWidth, layoutHeight);
		LogUtil.LOG_D("AdBaseContorller", "mediaWidth:" + mw + "mediaHeight:"
				+ mh + "layoutWidth:" + layoutWidth + "layoutHeight:"
				+ layoutHeight + "scale:" + scale);
	}

	/**
	 * Children are added as ad view, tips, close button; RelativeLayout draws later children on
	 * top, so the tips and button stay above the creative.
	 */
	private void showSplash() {
		LayoutParams adParams = new RelativeLayout.LayoutParams(layoutWidth,
				layoutHeight);
		adView.setLayoutParams(adParams);
		container.addView(adView);

		if (countDownEnabled){
			createTipsView();
			countDown.start();
		}
		
		addCloseButton();

		// The close task fires on the timer's thread after countDownSeconds seconds (5000 ms with
		// the default 5); the countdown only updates the tips text and never ends the splash
		// itself.
		closeTask = new SplashTimerTask(this);
		timer.schedule(closeTask, countDownSeconds * 1000);

		if (animateEnabled) {
			animateViews();
		}
	}

	private void addCloseButton() {
		// Converts 15 dp to pixels with integer math: at densityDpi 240, 15 * 240 / 160 = 3600 /
		// 160 = 22 (22.5 truncated).
		int size = 15 * displayMetrics.densityDpi / 160;
		LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
		// -1 is RelativeLayout.TRUE, anchoring the button to the bottom right corner.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		closeButton.setLayoutParams(closeParams);
		container.addView(closeButton);

	}

	/**
	 * The tips view is left unanimated.
	 */
	private void animateViews() {
		if (animateEnabled) {
			RandomAnimator.playRandomAnimation(adView);
			RandomAnimator.playRandomAnimation(closeButton);
		}
	}

	/**
	 * Clearing every child means a repeated showAd leaves only the new creative; computeScale must
	 * run first because the view takes scale and showSplash later reads the layout size it sets.
	 */
	private void loadCreative() {

		if (adView != null) {
			container.removeView(adView);
		}
		container.removeAllViews();
		SplashMraidListener mraidListener = new SplashMraidListener();
		computeScale();

		adView = new MraidView(context, null, media.content, supportedFeatures,
				mraidListener, this, scale, media.width);
	}

	private void createTipsView() {
		tipsView = new TextView(context);

		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		tipsView.setBackgroundColor(Color.BLACK);
		// Alpha 80 of 255 makes the black background about 31% opaque.
		tipsView.getBackground().setAlpha(80);
		tipsView.setLayoutParams(params);
		tipsView.setTextColor(Color.WHITE);
		// The text is the tips string, the seconds count and a unit suffix; updateTips rebuilds it
		// the same way.
		tipsView.setText(Common.getSplashTips());
		tipsView.append(countDownSeconds + "");
		tipsView.append("秒");

		container.addView(tipsView);
	}

	private void updateTips() {
		tipsView.setText(Common.getSplashTips());
		tipsView.append(countDownSeconds + "");
		tipsView.append("秒");
	}

	/**
	 * onFinish only logs, so ending the splash is left to SplashTimerTask.
	 */
	class SplashCountDownTimer extends AdCountDownTimer {

		public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			LogUtil.LOG_D(this, "AdCountDownTimer onFinish");
		}

		@Override
		public void onTick(final long millisUntilFinished, int percent) {

			// Integer division truncates: 4987 ms left gives 4.
			countDownSeconds = (int) (millisUntilFinished / 1000);
			if (tipsView != null) {
				updateTips();
			}
			LogUtil.LOG_D(this, "onTick = "+countDownSeconds);
		}

	}

	public void setSplashListener(AdSplashListener splashListener) {
		this.splashListener = splashListener;
	}

	/**
	 * The response is kept only when the first creative's type is "fs" in any case and its first
	 * media file has content; anything else goes to onLoadFailed.
	 */
	@Override
	protected void onAdLoaded(Ad ad) {
		String type = ad.ads.get(0).creatives.get(0).type;
		media = ad.ads.get(0).creatives.get(0).mediaFiles.get(0);

		if (!type.equalsIgnoreCase("fs") || media == null) {
			this.onLoadFailed();
		} else if (TextUtils.isEmpty(media.content)) {
			this.onLoadFailed();
		} else {
			LogUtil.LOG_D(this, "splash url" + media.url);
			// Saving happens in both modes; only the listener call depends on isPreload.
			saveAdToPrefs(ad);
			
			if (!isPreload&&splashListener != null)
				splashListener.onReceiveSplashAd();
		}
	}

	/**
	 * Read when showSplash runs and again by stop and onCancel to decide whether to cancel the
	 * countdown.
	 */
	public void setCountDownEnabled(Boolean countDownEnabled) {
		this.countDownEnabled = countDownEnabled;
	}

	public void setAnimateEnabled(boolean animateEnabled) {
		this.animateEnabled = animateEnabled;
	}

	/**
	 * SplashTimerTask makes the same finish call when the time runs out.
	 */
	@Override
	public void onClose() {
		if (this.splashListener != null) {

			splashListener.onFinishSplashAd();
		}

	}

	/********** Public Interface **********/

	public void loadAd() {
		// With autoLoad off, no request is made and the cache stays as it was.
		super.start2();
		started = true;
		if (autoLoad) {

			this.reload();
		}
	}

	/**
	 * In preload mode, starting answers the listener from the cache right away instead of waiting
	 * for a response.
	 */
	@Override
	public void start2() {
		super.start2();
		started = true;

		if (isPreload) {
			restoreAdFromPrefs();
		}
	}

	public void showAd() {
		loadCreative();
	}

	/**
	 * Also drops the static browser callback set in the constructor.
	 */
	@Override
	public void stop() {
		super.stop();
		timer.cancel();
		if(countDownEnabled)
		countDown.cancel();
		AdBrowserView.setCallback((AnimationCallback) null);
	}

	/**
	 * Cancelling the close task keeps the splash up; the timed finish call will not come.
	 */
	@Override
	public void onCancel() {
		closeTask.cancel();
		if(countDownEnabled)
		countDown.cancel();
	}

	@Override
	protected void onLoadFailed() {
		if (!isPreload&&this.splashListener != null) {
			this.splashListener.onFailedToReceiveSplashAd();
		}
	}

	/**
	 * Uses the same empty-content test that makes restoreAdFromPrefs report failure.
	 */
	public Boolean isCacheEmpty() {
		return prefs.getString("content", "").equalsIgnoreCase("");
	};

}
