/*
 * Builds its NativeSupport, its script side and its message handler, then the first web view,
 * which starts as both page 1 and the current view, and loads the processed HTML into it. Once
 * setPageFinished(true) has been called, the next layout sends sizes, positions and the ready
 * event. Attaching to and leaving the window drive the viewable event and the sensors.
 */
package com.ixmebex.sdk.mraid.web;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.mraid.MRAIDNativeFeatureListener;
import com.ixmebex.sdk.mraid.MRAIDViewListener;
import com.ixmebex.sdk.mraid.internal.MraidHtmlProcessor;

/**
 * Shows an MRAID creative in its web view. States: 0 loading, 1 default, 2 expanded, 3 resized,
 * 4 hidden. The page is made ready once it has loaded and the view has been laid out.
 */
public class MraidView extends RelativeLayout {
	final JavascriptSupport javascriptSupport;
	final NativeSupport resizer;
	private final DisplayMetrics displayMetrics;
	final JsMessageHandler messageHandler;
	final GestureDetector gestureDetector;
	private int state = 0;
	private boolean viewable = false;
	private boolean pageFinished = false;

	public MraidView(Context context, String baseUrl, String html, String[] features, MRAIDViewListener listener,
			MRAIDNativeFeatureListener nativeFeatureListener, int scale, String width) {
		super(context);
		displayMetrics = context.getResources().getDisplayMetrics();
		// NativeSupport comes first because the web view is made by it.
		resizer = new NativeSupport(this, baseUrl, features, listener, nativeFeatureListener);
		javascriptSupport = new JavascriptSupport(this);
		messageHandler = new JsMessageHandler(this, Looper.getMainLooper());
		gestureDetector = new GestureDetector(context, new ScrollGestureListener(this));
		WebView web = resizer.createWebView();
		resizer.webView = web;
		resizer.currentWebView = web;
		if (scale > 0)
			web.setInitialScale(scale);
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A width picks the width-aware processing; when processing returns null the raw HTML is
		// loaded as is.
		String page = width == null ? MraidHtmlProcessor.processHtml(html) : MraidHtmlProcessor.processHtmlWithWidth(html, width);
		web.loadDataWithBaseURL(baseUrl, page == null ? html : page, "text/html", "UTF-8", null);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Only an ad shown on its own screen is an interstitial; banners and splashes are inline. */
	public boolean isInterstitial() {
		return false;
	}

	public boolean isViewable() {
		return viewable;
	}

	/**
	 * Fires only on a real change, and only once the page has left the loading state, so the page
	 * never hears it before ready.
	 */
	public void setViewable(int visibility) {
		boolean now = visibility == View.VISIBLE;
		if (now != viewable) {
			viewable = now;
			if (state > 0)
				javascriptSupport.fireViewableChangeEvent();
		}
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	JavascriptSupport getJavascriptSupport() {
		return javascriptSupport;
	}

	NativeSupport getNativeSupport() {
		return resizer;
	}

	void setPageFinished(boolean finished) {
		pageFinished = finished;
	}

	void addExpandedWebView(WebView web) {
		resizer.showExpanded(web);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once. Sizes and positions are sent before ready, so they are in place when the page
		// hears it, and state 1 stops later layouts from repeating the sequence.
		if (pageFinished && state == 0) {
			javascriptSupport.setScreenSize();
			javascriptSupport.setMaxSize();
			javascriptSupport.setCurrentPosition();
			javascriptSupport.setDefaultPosition();
			state = 1;
			javascriptSupport.fireReadyEvent();
		}
		// While the view is resized, the resized view is placed again after every layout. The task
		// is posted so it reads positions after the layout is done.
		if (state == 3)
			post(new ResizePositionTask(this));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setViewable(getVisibility());
		resizer.startSensors();
	}

	@Override
	protected void onDetachedFromWindow() {
		resizer.stopSensors();
		setViewable(View.GONE);
		super.onDetachedFromWindow();
	}
}
