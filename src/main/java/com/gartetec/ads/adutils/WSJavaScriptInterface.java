/*
 * Holds a size set from Java for page script to read. Only getDefaultWebViewSize is marked
 * @JavascriptInterface, so it alone is reachable from the page.
 */
package com.gartetec.ads.adutils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.gartetec.ads.views.CommandParseWebView;

/**
 * What an ad page can ask the SDK through the "WSJavaScriptInterface" object: the size its web
 * view is meant to have.
 */
public class WSJavaScriptInterface {
	private int width, height;

	public WSJavaScriptInterface(Context context, CommandParseWebView webView) {
	}

	public void setDefaultWebViewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** "width,height" in pixels, "0,0" when not set. */
	@JavascriptInterface
	public String getDefaultWebViewSize() {
		// After setDefaultWebViewSize(320, 50), this returns "320,50".
		return width + "," + height;
	}

	public void destroy() {
		width = height = 0;
	}
}
