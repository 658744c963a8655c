/*
 * Sets up a WebView for ad markup: JavaScript on, a fully transparent background so the host
 * layout shows through, and no scroll bars.
 */
package com.Fenravo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view an ad is shown in: scripts on, a transparent background and no scroll bars.
 */
public class AdView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public AdView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(0x00000000);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}
}
