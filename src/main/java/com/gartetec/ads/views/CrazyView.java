/*
 * A FullScreenAd variant. Every constructor turns on closing when the view is sent to the
 * background and disables scrolling on the inherited web view. destroy delegates only while that
 * web view still exists.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.types.FullScreenAd;

public class CrazyView extends FullScreenAd {
	public CrazyView(Context context) {
		super(context);
		init();
	}

	public CrazyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CrazyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setCloseWhenBringToBackground(true);
		webView.disableWebviewScroll();
	}
	
	@Override
	public void destroy() {
		if (webView != null) {
			WSLog.v("Destroy WebView from CrazyAd");
			super.destroy();
		}
	}
}
