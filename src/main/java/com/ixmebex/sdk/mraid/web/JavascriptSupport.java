/*
 * Turns view state into JavaScript statements and runs them in whichever web view is current, so
 * during a two-part expand they reach the second page. MraidView's layout calls the size and
 * position setters before the ready event. Sizes and positions go to the page in dp.
 */
package com.ixmebex.sdk.mraid.web;

import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.ixmebex.sdk.utils.SdkUtils;

import java.io.InputStream;

/**
 * What the SDK tells the creative's page through mraid.js: its state, readiness, visibility,
 * sizes and positions (in dp) and the features it may use.
 */
class JavascriptSupport {
	/**
	 * Indexed by MraidView's state number, so the order must match states 0 to 4.
	 */
	private static final String[] STATES = { "loading", "default", "expanded", "resized", "hidden" };
	private final MraidView mraidView;

	JavascriptSupport(MraidView mraidView) {
		this.mraidView = mraidView;
	}

	/**
	 * Does nothing while there is no current web view.
	 */
	void injectJavaScript(String js) {
		WebView web = mraidView.getNativeSupport().currentWebView;
		if (web != null)
			web.loadUrl("javascript:" + js);
	}

	/**
	 * features goes into the call unquoted, so it must already be a JavaScript value.
	 */
	void setAdchinaSupports(String features) {
		injectJavaScript("adchina.setSupports(" + features + ");");
	}

	/** Puts mraid.js into a page that was not built with it. */
	void injectMraidJs(WebView web) {
		InputStream in = SdkUtils.openAsset(web.getContext(), "com.adchina.assets/mraid.js");
		if (in != null)
			web.loadUrl("javascript:" + SdkUtils.readStreamToString(in));
	}

	void fireStateChangeEvent() {
		injectJavaScript("mraid.fireStateChangeEvent('" + STATES[mraidView.getState()] + "');");
	}

	void fireReadyEvent() {
		injectJavaScript("mraid.fireReadyEvent();");
	}

	void fireViewableChangeEvent() {
		injectJavaScript("mraid.fireViewableChangeEvent(" + mraidView.isViewable() + ");");
	}

	/**
	 * Tells the page about each allowed feature one by one, then hands the same features to the
	 * message handler as message 2, in list form. Features tel and sms give ['tel','sms']; the
	 * length test skips the comma before the first entry.
	 */
	void setSupportedServices() {
		StringBuilder js = new StringBuilder();
		StringBuilder list = new StringBuilder("[");
		for (String feature : mraidView.getNativeSupport().getNativeFeatureManager().features) {
			js.append("mraid.setSupports('").append(feature).append("',true);");
			list.append(list.length() > 1 ? ",'" : "'").append(feature).append("'");
		}
		injectJavaScript(js.toString());
		mraidView.messageHandler.obtainMessage(2, list.append("]").toString()).sendToTarget();
	}

	void setScreenSize() {
		DisplayMetrics dm = mraidView.getDisplayMetrics();
		injectJavaScript("mraid.setScreenSize(" + dp(dm.widthPixels) + "," + dp(dm.heightPixels) + ");");
	}

	void setMaxSize() {
		DisplayMetrics dm = mraidView.getDisplayMetrics();
		injectJavaScript("mraid.setMaxSize(" + dp(dm.widthPixels) + "," + dp(dm.heightPixels) + ");");
	}

	void setCurrentPosition() {
		injectJavaScript("mraid.setCurrentPosition(" + position() + ");");
	}

	void setDefaultPosition() {
		injectJavaScript("mraid.setDefaultPosition(" + position() + ");");
	}

	private String position() {
		int[] at = new int[2];
		mraidView.getLocationOnScreen(at);
		return dp(at[0]) + "," + dp(at[1]) + "," + dp(mraidView.getWidth()) + "," + dp(mraidView.getHeight());
	}

	/**
	 * Rounds pixels to dp at the screen density: 1080 px at density 3 gives 360.
	 */
	private int dp(int px) {
		return Math.round(px / mraidView.getDisplayMetrics().density);
	}
}
