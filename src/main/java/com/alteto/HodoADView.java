/*
 * Stacks a clickable SurfaceView of the ad's size and two BaseWebViews in one RelativeLayout, then
 * starts InitProcess. InitProcess's background thread ends by calling changeBanner or hodoFailed
 * on the main thread. Banner, controller and stay-log callbacks come back into this view and are
 * passed on to the app's HodoADListener. pause and resume forward to both web views' timers.
 */
package com.alteto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alteto.listener.ControllerListener;
import com.alteto.listener.HodoADListener;
import com.alteto.unit.Parameter;

/**
 * The Hodo banner: two BaseWebViews, one shown while the other loads the next banner. Type 1 is a
 * banner, type 5 the full-screen ad of InterActivity.
 */
public class HodoADView extends RelativeLayout implements ControllerListener {
	BaseWebView bannerOne, bannerTwo;
	/**
	 * changeBanner loads into bannerTwo only when this is 1, and into bannerOne otherwise; this
	 * class never changes it after construction.
	 */
	int currentBanner = 0;
	Context context;
	boolean hasError, needReload = true;
	public boolean isPause, initIsDisable;
	String appid;
	private final int bannerType;
	private HodoADListener listener;

	public HodoADView(Context context, String appid, int bannerType) {
		super(context);
		this.context = context;
		this.appid = appid;
		this.bannerType = bannerType;
		// InitProcess.appid is static, so the last HodoADView built decides the appid that every
		// request sends.
		InitProcess.appid = appid;
		int width, height;
		// Type 5 fills the whole screen. Any other type takes the size that
		// Parameter.setBannerSize works out for this context.
		if (bannerType == 5) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		} else {
			Parameter.setBannerSize(context);
			width = Parameter.bannerWidth;
			height = Parameter.bannerHeight;
		}
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(new SurfaceCallback(this));
		surface.setOnClickListener(new AdViewClickListener(this));
		addView(surface, new LayoutParams(width, height));
		// The config thread starts here, before either web view exists. Its results are posted to
		// the main thread, so when this view is built there they run only after the constructor
		// returns.
		InitProcess initProcess = new InitProcess(context, this);
		bannerOne = banner(initProcess, width, height, "banner1");
		bannerOne.setBannerListener(new BannerOneListener(this));
		bannerTwo = banner(initProcess, width, height, "banner2");
		bannerTwo.setBannerListener(new BannerTwoListener(this));
	}

	private BaseWebView banner(InitProcess initProcess, int width, int height, String name) {
		BaseWebView banner = new BaseWebView(context, bannerType, width, height);
		banner.setWebNAme(name);
		banner.setREactView(this);
		banner.setPostData(initProcess);
		banner.setControllerListener(this);
		// This cast requires a type-5 view to be built from an Activity, as InterActivity does.
		if (bannerType == 5)
			banner.setActivity((Activity) context);
		addView(banner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return banner;
	}

	public void setHodoADListener(HodoADListener listener) {
		this.listener = listener;
	}

	public int getBannerType() {
		return bannerType;
	}

	/** Loads the next banner into the hidden web view; the first into bannerOne. */
	public void changeBanner() {
		if (currentBanner == 1) {
			if (listener != null)
				listener.onBannerChange();
			bannerTwo.requestBanner();
		} else {
			// When currentBanner is 0, on the first load, nothing is reported. When it is 2, the
			// swap back to bannerOne reports onBannerChange.
			if (currentBanner == 2 && listener != null)
				listener.onBannerChange();
			bannerOne.requestBanner();
		}
	}

	void hodoGetBanner() {
		needReload = false;
		if (listener != null)
			listener.onGetBanner();
	}

	void hodoFailed(String message) {
		if (listener != null)
			listener.onFailed(message);
	}

	void closeBanner() {
		setVisibility(GONE);
	}

	/** Keeps the settings the first banner brought. */
	void changeLocalStorage() {
		Parameter.saveParameters(context);
	}

	public void onEnable() {
		initIsDisable = false;
		setVisibility(VISIBLE);
	}

	public void onDisable() {
		setVisibility(GONE);
	}

	/** Stops the banners' timers, while the app is in the background. */
	public void pause() {
		isPause = true;
		bannerOne.pauseTime();
		bannerTwo.pauseTime();
	}

	/**
	 * Starts the timers again. Back from a click, it also reports how long the user stayed away.
	 */
	public void resume() {
		isPause = false;
		bannerOne.resumeTime();
		bannerTwo.resumeTime();
		SharedPreferences clicked = context.getSharedPreferences("hodo_ck", Context.MODE_PRIVATE);
		String adid = clicked.getString("adid", "");
		// A stored adid means a click is waiting for its stay report. Parameter.isUpload stops a
		// second resume from starting another StayLogUploader while the flag is set; a missing
		// time reads as 0 and a missing type as "".
		if (adid.length() > 0 && !Parameter.isUpload) {
			Parameter.isUpload = true;
			new StayLogUploader(this, clicked.getLong("time", 0), adid, clicked.getString("type", ""), clicked).start();
		}
	}

	/** Stops both banners for good. */
	public void destroy() {
		bannerOne.destory();
		bannerTwo.destory();
	}
}
