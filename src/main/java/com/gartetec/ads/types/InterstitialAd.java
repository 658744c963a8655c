/*
 * Shows an ad page in a web view inside a rounded, padded box, with a close button pinned to the
 * box's top-right corner, all built during construction. The web view reports each navigation
 * through loadingListener. A URL whose path matches the clicker pattern is recorded with an HTTP
 * request and claimed as handled. The close button, or the view becoming visible again after it
 * was hidden, finishes the hosting activity when that activity is a WSAdActivity. Subclasses
 * change only the box's size, by overriding layoutContainer.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.buttons.AdResourceManager;
import com.gartetec.ads.buttons.AdResourceManager.ButtonType;
import com.gartetec.ads.views.CommandParseWebView;
import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.HttpRequestClient;
import com.gartetec.utils.http.HttpResponseHandler;
import com.gartetec.utils.http.RequestParameters;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class InterstitialAd extends RelativeLayout {
	// views
	protected ProgressBarWebView webView;
	protected RelativeLayout container;
	protected ImageView closeButton;
	
	/**
	 * Set when the view goes from shown to hidden, and read on the next VISIBLE change to schedule
	 * closing.
	 */
	protected boolean dismissPending = false;
	/**
	 * True while the last visibility change was VISIBLE. A hide sets dismissPending only when this
	 * is true, so hiding before the first show does not.
	 */
	protected boolean visible = false;
	
	public Context context;
	
	public InterstitialAd(Context context) {
		super(context);
		this.context = context;
		// Runs after context is stored, because buildLayout reads it. The loadingListener field is
		// already initialised here, since field initialisers run before the constructor body.
		setup();
	}

	public InterstitialAd(Context context, ProgressBarWebView webView) {
		super(context);
		this.context = context;
		// When given, setupWebView reuses this web view instead of creating a new one.
		this.webView = webView;
		setup();
	}
	
	/*** Life Cycle ***/
	/**
	 * setup interstitial ad view
	 */
	protected void setup() {
		buildLayout();
	}
	
	/**
	 * Sends the click record; on failure it is sent once more when retry is set.
	 */
	protected void sendClickRecord(URI uri, List<NameValuePair> params, final boolean retry) {
		RequestParameters requestParams = new RequestParameters();
		for (NameValuePair pair : params) {
			requestParams.put(pair.getName(), pair.getValue());
		}
		HttpRequestClient conn = new HttpRequestClient();
		conn.send(DisplayUtils.toRequestUrl(uri), requestParams, new HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				WSLog.v("Click record request succeed");
			}

			@Override
			public void onFailure(Throwable e, String content) {
				if (retry) {
					WSLog.d("Retry to record click record");
					// Passing false ends the chain, so the failure message is logged after each
					// attempt.
					sendClickRecord(uri, params, false);
				}
				WSLog.v("Click record request failed");
			}
		});
	}
	
	protected boolean isClickerUri(URI uri) {
		String path = uri.getPath();
		// matches() requires the whole path to fit, in any letter case: /kernel/v2/ab_c/clicker
		// matches, while /kernel/v2/ab/clicker/x or a path without the version number does not.
		Pattern p = Pattern.compile("/kernel/v\\d+/[a-zA-Z0-9_-]+/clicker", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(path);
		return m.matches();
	}
	
	protected boolean handleClickUri(URI uri, List<NameValuePair> params) {
		boolean canHandle = false;
		// Only clicker paths are claimed. Any other URL returns false here, leaving the decision
		// to the web view client's other checks.
		if (isClickerUri(uri)) {
			reportClick(uri, params);
			canHandle = true;
		}
		return canHandle;
	}
	
	protected void buildLayout() {
		container = new RelativeLayout(context);
		// The close button's ALIGN_RIGHT and ALIGN_TOP rules look up this id, so the container
		// must exist before addCloseButton runs.
		container.setId(100);
		layoutContainer();
		GradientDrawable contentBackground = new GradientDrawable();
		contentBackground.setCornerRadius(8);
		contentBackground.setColor(0xff201d1c);
		container.setBackgroundDrawable(contentBackground);
		int padding = (int) DisplayUtils.dpToPx(5, context);
		container.setPadding(padding, padding, padding, padding);
		this.addView(container);
		// The close button is added to this view after the container, so it is drawn above it. The
		// web view goes inside the container.
		addCloseButton();
		setupWebView();
	}
	
	protected CommandParseWebView.LoadingCallback loadingListener = new CommandParseWebView.LoadingCallback() {
		@Override
		public void onPageFinished(WebView view, String url) {
			
		}
		
		@Override
		public void onPageFailed(WebView view, int errorCode, String description, String failingUrl) {
			
		}
		
		@Override
		public boolean onShouldOverride(URI uri, List<NameValuePair> params) {
			// Returning true tells the web view client that this URL is handled.
			return handleClickUri(uri, params);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}
	};
	
	protected void reportClick(URI uri, List<NameValuePair> params) {
		sendClickRecord(uri, params, true);
	}
	
	protected void layoutContainer() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(lp);
	}
	
	protected void setupWebView() {
		if (webView == null) {
			webView = new ProgressBarWebView(context);
		}
		webView.setId(101);
		webView.disableWebviewScroll();
		webView.setWebViewLoadingListener(loadingListener);
		layoutWebView();
		container.addView(webView);
	}
	
	public void destroy() {
		// Removes the web view from the box before destroying it, then clears the field so a
		// second call returns here. Exceptions are logged, not thrown.
		if (webView == null) {
			return;
		}
		synchronized (webView) {
			if (webView != null) {
				try {
					container.removeView(webView);
					webView.removeAllViews();
					webView.destroy();
					webView = null;
				} catch (Exception e) {
					WSLog.w("Interstitial ad destroyed exception", e);
				}
			}
		}
	}
	
	protected void layoutWebView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
	}
	
	protected void addCloseButton() {
		closeButton = new ImageView(context);
		Drawable cb_freame = AdResourceManager.getInstance().getButtonDrawable(context, ButtonType.INTERSTITIAL_CLOSE_BUTTON);
		closeButton.setImageDrawable(cb_freame);
		
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(30, context), (int) DisplayUtils.dpToPx(30, context));
		// Negative top and right margins push the 30 dp button 5 dp above and 12 dp past the box's
		// top-right corner.
		lp.setMargins(0, -(int) DisplayUtils.dpToPx(5, context), -(int) DisplayUtils.dpToPx(12, context), 0);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());
		lp.addRule(RelativeLayout.ALIGN_TOP, container.getId());
		closeButton.setLayoutParams(lp);
		closeButton.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		this.addView(closeButton);
	}
	
	protected void finishLater() {
		// The Handler binds to the calling thread's looper, and the activity closes 400 ms after
		// the view becomes visible again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		}, 400);
	}
	
	protected void finishActivity() {
		// Only a WSAdActivity host is finished. With any other context, the close button and the
		// delayed close do nothing.
		if (context instanceof WSAdActivity) {
			((Activity) context).finish();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// once hidden after being shown, the ad closes when it becomes visible again
		if (visibility == View.VISIBLE) {
			visible = true;
			if (dismissPending) {
				finishLater();
			}
		} else {
			if (visible) {
				dismissPending = true;
			}
			visible = false;
		}
	}
}
