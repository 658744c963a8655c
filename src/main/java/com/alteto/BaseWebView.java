/*
 * A RelativeLayout that hosts a WebView for an ad banner, interstitial or landing page, with
 * optional video, sound button and audio layered over it. init builds and sizes the WebView from
 * type and from adWidth/adHeight, so setAdSize must run before it, as in the four-argument
 * constructor. init also creates a HodoCmd that keeps a reference back to this view. requestBanner
 * POSTs the InitProcess parameters to a URL chosen by the demo, interstitial and size state. The
 * page's timer is driven through javascript: URLs from pauseTime, resumeTime and startTimer, gated
 * by the paused and isVisible flags. Video banners are queued to the handler as MSG_VIDEO_BANNER
 * and torn down by closeVideoBannerView, which pause and detach also call.
 */
package com.alteto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alteto.cmd.HodoCmd;
import com.alteto.listener.BannerListener;
import com.alteto.listener.ControllerListener;
import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class BaseWebView extends RelativeLayout {
	protected InitProcess postData;
	WebView webView;
	RelativeLayout.LayoutParams videoLayoutParams;
	DisplayMetrics displayMetrics;
	MediaPlayer speakerPlayer;
	ImageButton soundButton;
	HodoCmd cmd;
	VideoView videoView;
	LinearLayout videoContainer;
	String closeUrl = "adscheme://ad.adserver.example/close";
	BannerListener bannerListener;
	Context context;
	ControllerListener controllerListener;
	boolean paused = false;
	HodoADView adView;
	/** Where the page last sent the user: the banner's click target. */
	String clickUrl = "";
	/**
	 * Layout mode: 1 and 2 fill the parent and are made visible, any other value sizes the WebView
	 * from adWidth/adHeight and starts GONE; touches record a click only for 0 and 1.
	 */
	int type = 0;
	private MediaPlayer audioPlayer = null;
	String bannerType = "";
	String bannerStyle;
	String webName = "";
	boolean videoShowing = false;
	int level = 0;
	int subLevel = 0;
	/**
	 * Message codes for the handler; of these, only MSG_VIDEO_BANNER is sent here, by
	 * openXmlVideoBanner, after videoUrl is stored.
	 */
	final int MSG_VIDEO_START = 123;
	final int MSG_VIDEO_CLOSE = 124;
	final int MSG_VIDEO_BANNER = 125;
	String videoUrl = "";
	public boolean isVisible = false;
	int adWidth = 0;
	int adHeight = 0;
	int defaultSeconds = 7;
	/**
	 * Banner kind set by setAdSize: 2 and 3 force a 16:9 height, and 5 combined with
	 * Parameter.isInter_Normal makes requestBanner post to the interstitial URL.
	 */
	public int now_bannerType = 1;
	private String postUrl = "";
	Handler handler = new WebViewHandler(this);
	String demoType = "0";
	boolean speakerOn = false;
	private boolean test = false;
	private String demo_case = "";

	public BaseWebView(Context con) {
		super(con);
		context = con;
		init();
	}

	/**
	 * Leaves adWidth at 0, so a type other than 1 or 2 gets a WebView that fills the parent.
	 */
	public BaseWebView(Context con, int t) {
		super(con);
		context = con;
		type = t;
		init();
	}

	/**
	 * setAdSize runs before init so the WebView is created with the given size rather than
	 * MATCH_PARENT.
	 */
	public BaseWebView(Context con, int now_bannerType, int adWidth,
			int adHeight) {
		super(con);
		context = con;
		setAdSize(now_bannerType, adWidth, adHeight);
		init();
	}

	// adds a 1x1 centered VideoView and starts playing the given url
	void loadVideo(String url) {
		ReLog.e("loadVideo1", "loadVideo1=" + url);
		videoView = new VideoView(context);
		videoLayoutParams = new RelativeLayout.LayoutParams(1, 1);
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setBackgroundColor(Color.TRANSPARENT);
		// The VideoView is added after the WebView, so it is drawn above it in this
		// RelativeLayout.
		addView(videoView, videoLayoutParams);
		videoView.setVideoURI(Uri.parse(url));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.requestFocus();
		videoView.start();
	}

	// toggles the video sound between on and muted
	void switchSpeaker() {
		// Does nothing until speakerPlayer has been set, and again after closeVideoBannerView
		// clears it.
		if (speakerPlayer != null) {
			if (!speakerOn) {
				speakerOn = true;
				soundButton.setBackgroundDrawable(getDrawable("/speaker.png"));
				speakerPlayer.setVolume(1.0F, 1.0F);
			} else {
				speakerOn = false;
				soundButton.setBackgroundDrawable(getDrawable("/mute.png"));
				speakerPlayer.setVolume(0.0F, 0.0F);
			}
		}
	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case VISIBLE:
			ReLog.i("vieabletest", webName
					+ "=onWindowVisibilityChanged VISIBLE");
			break;
		case GONE:
		case INVISIBLE:
			ReLog.i("vieabletest", webName
					+ "= onWindowVisibilityChanged GONE or INVISIBLE");
		}
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		switch (visibility) {
		case VISIBLE:
			ReLog.d("web", webName + "=VISIBLE");
			if (webView != null)
				webView.setVisibility(View.VISIBLE);
			isVisible = true;
			break;
		case GONE:
		case INVISIBLE:
			ReLog.d("wtf", webName + "=GONE or INVISIBLE");
			// Audio is paused whenever the view is hidden. The flag also controls whether
			// startTimer does anything.
			pauseAudio();
			isVisible = false;
		}

		ReLog.d("wtf", webName + "onVisibilityChanged isVisible=" + isVisible);
	}

	/**
	 * The leading slash makes the lookup start at the classpath root rather than this class's
	 * package.
	 */
	final Drawable getDrawable(String name) {
		InputStream is = getClass().getResourceAsStream(name);
		return new BitmapDrawable(is);
	}

	private void init() {
		ReLog.w("initg", "web init");
		displayMetrics = getResources().getDisplayMetrics();
		webView = new WebView(context);
		// Full-screen modes stay visible, while banner mode hides the whole layout through
		// super.setVisibility until something shows it.
		if (type == 1 || type == 2) {
			android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			setLayoutParams(lp);
			addView(webView, lp);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			webView.setBackgroundColor(Color.TRANSPARENT); 
			android.view.ViewGroup.LayoutParams panelParams = null;
			// A zero width means setAdSize was not called before init.
			if (adWidth == 0) {
				panelParams = new android.view.ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ReLog.d("webbb", "webview MATCH_PARENT");
			} else {
				panelParams = new android.view.ViewGroup.LayoutParams(adWidth,
						adHeight);
				ReLog.d("webbb", "adWidth=" + adWidth + " adHight=" + adHeight);
			}
			webView.setLayoutParams(panelParams);
			addView(webView, panelParams);
			super.setVisibility(View.GONE);
		}

		// HodoCmd receives this view; setPostData, setREactView and setActivity go through cmd, so
		// they only work after construction and before destory sets it to null.
		cmd = new HodoCmd(context);
		cmd.setWebView(this); // 互相交流

		setVerticalScrollBarEnabled(false);
		// An exception here silently skips the remaining settings in the block, but the steps
		// after the catch still run.
		try {
			webView.getSettings().setJavaScriptEnabled(true);// 對JS進行操作
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			ReLog.d("ADVIEW", "webView width="
					+ webView.getLayoutParams().width);
			ReLog.d("ADVIEW", "webView height="
					+ webView.getLayoutParams().height);
			webView.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);// 單行

			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);

		} catch (Exception e) {
		}
		webView.setInitialScale(1);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 捲軸沒有間距
		BannerWebViewClient bannerWVC = new BannerWebViewClient(this);
		webView.setWebViewClient(bannerWVC);

		webView.setOnTouchListener(new WebViewTouchListener(this));
		setOnClickListener(new VideoClickListener(this));

	}

	public void openXmlVideoBanner(String url, String videotype) {
		// YouTube videos are ignored; for other types the URL is stored first, because the handler
		// reads it only when the message is delivered.
		if (!videotype.equals("youtube")) {
			videoUrl = url;
			Message msg = new Message();
			msg.what = MSG_VIDEO_BANNER;
			handler.sendMessage(msg);
		}

	}

	/**
	 * ACTION_UP records a click for the banner modes. ACTION_MOVE returns true without calling
	 * super, so moves are consumed. Every other action goes to RelativeLayout, which fires the
	 * click listener set in init.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (type == 1 || type == 0) {
				ReLog.w("click", "clickOnBaseWebView and type="+ type);
				Parameter.recordClick(context, type, bannerType);
			} else {
				ReLog.w("click", "clickOnBaseWebView and landing page");
			}
			break;
		}
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void loadDataWithBaseURL(String s1, String s2, String s3, String s4,
			String s5) {
		webView.loadDataWithBaseURL(s1, s2, s3, s4, s5);
	}

	public void loadUrl(String  s1) {
		try {
			// A null url, or a missing WebView, is ignored. Load errors are swallowed. A command
			// url goes to the command parser, as the page's own navigations do.
			if (s1 != null && s1.startsWith(Parameter.cmdUrl))
				cmd.parserCmd(s1.substring(Parameter.cmdUrl.length()));
			else if (webView!=null&&s1!=null)
				webView.loadUrl(s1);
		} catch (Exception e) {
		}
	}

	public void goBack() {
		webView.goBack();
	}

	public void goForward() {
		webView.goForward();
	}

	public void setWebChromeClient(WebChromeClient wcc) {
		webView.setWebChromeClient(wcc);
	}

	/**
	 * Frees the audio player, removes all children and destroys the WebView, and it also nulls
	 * cmd, so calls that use cmd fail after this; any exception is logged and ignored.
	 */
	public void destory() {
		ReLog.e("loadVideo1", webName+" destroy!");
		try {
			paused = true;
			if (audioPlayer != null) {
				audioPlayer.release();
				audioPlayer = null;
			}

			if (this != null) {
				ReLog.d("loadVideo1", "remove cmd and client");
				cmd = null;
				removeAllViews();
				webView.setWebViewClient(null);
				webView.destroy();
			}
		} catch (Exception e) {
			ReLog.e("loadVideo1", "destroy e="+e);
		}
	}
	
	/**
	 * Any previous player is released before a new one is created for the URL and started.
	 */
	public void playAudio(String url) {
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		Uri audioUrl = Uri.parse(url);
		audioPlayer = MediaPlayer.create(context, audioUrl);
		audioPlayer.start();

	}

	public void resumeAudio() {
		if (audioPlayer != null) {
			audioPlayer.start();
		}
	}

	public void pauseAudio() {
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
	}

	public void stopAudio() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	public int getAdSize_AdHeight() {
		return adHeight;
	}

	public int getAdSize_AdWidth() {
		return adWidth;
	}

	public void setHodoAdView(HodoADView rV) {
		adView = rV;
	}

	public void setREactView(HodoADView rV) {
		cmd.setREactView(rV);
		adView = rV;
	}

	public void setActivity(Activity act) {
		cmd.setActivity(act);
	}

	/**
	 * The quit time is the text after "xxtime=" up to the next "&": for "a?xxtime=15&b=1" the
	 * substring is "15&b=1" and the cut gives "15". The global flag and URL set here make a later
	 * requestBanner with bannerType 5 post to this URL.
	 */
	public void openInterNormal(String url) {
		Parameter.isInter_Normal = true;
		Parameter.Inter_Normal_Url = url;
		String time = url.substring(url.indexOf("xxtime=") + 7);
		if (time.indexOf("&") > 0) {
			time = time.substring(0, time.indexOf("&"));
		}

		String xxtime = url.substring(url.indexOf("xxtime=") + 7);
		ReLog.d("webbb", "xxtime=" + xxtime);
		Intent intent = new Intent(context, InterActivity.class);
		intent.putExtra("appid", InitProcess.appid);
		intent.putExtra("quitSecond", time);
		context.startActivity(intent);
	}

	public void enable() {
		if (controllerListener != null) {
			controllerListener.onEnable();
		}
	}

	public void disable() {
		if (controllerListener != null) {
			controllerListener.onDisable();
		}
	}

	public void setBannerListener(BannerListener l) {
		bannerListener = l;
	}

	public void setControllerListener(ControllerListener l) {
		controllerListener = l;
	}

	/**
	 * Marks the view paused, asks the page to stop its timer and closes any video that is playing.
	 */
	public void pauseTime() {
		ReLog.d("web", "pauseTime: banner" + webName);
		ReLog.d("isPaused", "pauseTime: banner" + webName);
		if (this != null) {
			paused = true;
			loadUrl("javascript:hodo.pauseTime()");

			if (videoShowing) {
				closeVideoBannerView();
			}

		}

	}

	/**
	 * Runs only when paused is set, so repeated calls send the page a single resume.
	 */
	public void resumeTime() {
		ReLog.d("web", "resumeTime" + webName);
		ReLog.d("isPaused", "resumeTime: banner" + webName);
		if (this != null && paused) {
			paused = false;
			ReLog.d("BaseWebView", "resumeTime : banner" + webName);
			loadUrl("javascript:hodo.resumeTime()");
		}
	}

	/**
	 * bannerChangeTime is evaluated inside the page, so the page must define it; a hidden view
	 * skips the call entirely.
	 */
	public void startTimer() {
		if (this != null) {
			if (isVisible) {
				ReLog.d("web", "startTimer");
				loadUrl("javascript:hodo.startTimer(bannerChangeTime)");
			} else {
				ReLog.d("BaseWebView", "banner is not VISIBLE dont start");
			}
		}
	}

	public void setLevel(int l, int subl) {
		level = l;
		subLevel = subl;

	}

	public void setWebNAme(String s) {
		webName = s;
	}

	/**
	 * A style of "0" gives a black background; other styles leave the background as it is.
	 */
	public void setBannerType(String type, String style) {
		bannerType = type;
		bannerStyle = style;

		if (bannerStyle.equals("0")) {
			setBackgroundColor(Color.BLACK);
		}

	}

	public void setPostData(InitProcess postData) {
		this.postData = postData;
		cmd.setParams(postData.getParams());
	}

	public void setSize(int w, int H) {
	}

	/**
	 * For types 2 and 3 the height is derived from the width by integer steps, division first:
	 * width 1080 gives 1080/16 = 67, then 67*9 = 603 rather than 607. Other types keep the given
	 * height.
	 */
	public void setAdSize(int bt, int window_w, int window_h) {
		now_bannerType = bt;
		if (bt == 3 || bt == 2) {
			adWidth = window_w;
			adHeight = adWidth / 16 * 9;
		} else {
			adWidth = window_w;
			adHeight = window_h;
		}

		ReLog.d("initg", "web setAdSize adWidth=" + adWidth);
		ReLog.d("initg", "web setAdSize adHight=" + adHeight);
	}

	/**
	 * adView must be set by setHodoAdView or setREactView first, because isPause is read before
	 * anything else. When the request counter refuses, the disable command is routed through
	 * loadUrl and no request is sent.
	 */
	public void requestBanner() {
		ReLog.e("webbb", "requestBanner, test="+test);
		ReLog.e("webbb", "Parameter.bannerUrl="+Parameter.bannerUrl);
		ReLog.e("webbb", "postData="+postData);
		if (!adView.isPause) {
			try {
				if (!RequestCounter.canRequest()) {
					loadUrl(Parameter.cmdUrl + "disable");
					return;
				}
				// Clearing paused here means a later resumeTime does nothing until pauseTime runs
				// again.
				paused = false;
				if (postData != null) {
					if (Parameter.updateLocation) {
						ReLog.d("request", "requestAndUpdateLocation");
						// The location update is only posted to the main looper, so it runs after
						// this POST has been issued, not before it.
						new Handler(Looper.getMainLooper())
								.post(new LocationUpdateTask(this));
					}

					// Demo mode chooses, in order: the URL from setsuperm, then the demo URL built
					// from demo_case, then the fixed test endpoint.
					if (test) {
						if (postUrl.length() > 0) {
							webView.postUrl(
									postUrl,
									EncodingUtils.getBytes(
											postData.getParamsStr(), "base64"));
						} else if (demo_case.length() > 0) {
							// Sizes are sent in dp as floats: adWidth 1080 with density 3.0 gives
							// bannerWidth=360.0.
							String demoUrl = Parameter.demoUrl + demo_case
									+ "&password=" + Parameter.pass
									+ "&demoid=" + Parameter.demoid
									+ "&demo_type=" + demoType
									+ "&bannerWidth=" + adWidth/displayMetrics.density
									+ "&bannerHeight=" + adHeight/displayMetrics.density;

							webView.postUrl(
									demoUrl,
									EncodingUtils.getBytes(
											postData.getParamsStr(), "base64"));
						} else {
							webView.postUrl("http://sdktest.adserver.example/ad_slave/sendad.php", 
									EncodingUtils.getBytes(
											postData.getParamsStr(), "base64"));
						}
					} else if (Parameter.isInter_Normal
							&& now_bannerType == 5) {
						webView.postUrl(
								Parameter.Inter_Normal_Url,
								EncodingUtils.getBytes(postData.getParamsStr(),
										"base64"));
					} else {
						// The size is appended only when both dimensions are known; with a zero
						// size the bare parameters are posted.
						if (adWidth > 0 && adHeight > 0) {
							webView.postUrl(Parameter.bannerUrl,
									EncodingUtils.getBytes(postData.getParamsStr()
											+ "&bannerWidth="
											+ adWidth/displayMetrics.density
											+ "&bannerHeight="
											+ adHeight/displayMetrics.density, "base64"));
							ReLog.d("webbb", "參數為"+postData.getParamsStr()+"&bannerWidth="+adWidth/displayMetrics.density+"&bannerHeight="+adHeight/displayMetrics.density);
						} else {
							webView.postUrl(
									Parameter.bannerUrl,
									EncodingUtils.getBytes(
											postData.getParamsStr(), "base64"));
							ReLog.d("webbb", "參數為"+postData.getParamsStr());
						}
					}
				}
			} catch (Exception e) {

			}

		} else {
			ReLog.d("BaseWebView", "in pause. do not request!");
		}
	}

	/**
	 * Full-screen modes 1 and 2 are made visible at once, while other modes stay as they are.
	 */
	public void setType(int t) {
		type = t;
		if (type == 1) {
			ReLog.w("click", "click CRAZY_AD");
		} else {
			ReLog.w("click", "click LANDING_PAGE");
		}
		if (type == 1 || type == 2) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing true turns on the demo branch of requestBanner; demo_case and type are then used to
	 * build the demo URL.
	 */
	public void setDemo(String demo_case, String type, boolean true_false) {
		ReLog.e("web", "setDemo test="+true_false);
		test = true_false;
		this.demo_case = demo_case;
		demoType = type;
	}

	public void setDemoType(String s) {
		demoType = s;
	}

	/**
	 * A non-empty URL here takes priority over every other demo URL, but only while demo mode is
	 * on.
	 */
	public void setsuperm(String url) {
		ReLog.e("web", "setsuperm true=" + true);
		postUrl = url;
	}

	/**
	 * Can be called when no video was ever shown: each removal checks its own field, and the
	 * WebView is made visible again first.
	 */
	public void closeVideoBannerView() {
		ReLog.e("wtf", "closeVideoBannerView");
		try {
			 webView.setVisibility(View.VISIBLE);

			if (videoView != null) {
				videoView.stopPlayback();
				ReLog.d("wtf", "videoView.stopPlayback()");
				if (this != null) {
					removeView(videoView);
					ReLog.d("wtf", "removeView videoView");
				}
				videoView = null;
				videoShowing = false;
			}
			if (videoContainer != null && this != null) {
				removeView(videoContainer);
			}
			if (soundButton != null) {
				removeView(soundButton);
				soundButton = null;
				speakerPlayer = null;
			}
			// The banner is marked as not visible, so startTimer will not run until the view
			// becomes visible again.
			isVisible = false;
		} catch (Exception e) {
			ReLog.e("wtf", "closeVideoBannerView:" + e);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Stops and removes any video before detaching, so playback does not continue once the view
	 * leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		ReLog.w("wtf", webName + "=onDetachedFromWindow");
		closeVideoBannerView();
		super.onDetachedFromWindow();
	}

	/**
	 * Exceptions thrown by the superclass during resizing are logged and not passed on to the
	 * caller.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			super.onSizeChanged(w, h, oldw, oldh);
		} catch (Exception e) {
			ReLog.e("BaseWebView", "requestFocus e=" + e);
		}
	}
}
