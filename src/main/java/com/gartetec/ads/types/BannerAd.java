/*
 * Banner container that wraps one CommandParseWebView filling its layout and reports loads and
 * failures to a BannerAdListener. Every page failure hides the banner, sets the error flag and
 * goes through onLoadFailed, which allows RETRY_TIMES immediate retries and then up to
 * DELAY_RETRY_TIMES delayed rounds. Both retry paths end in the onReset hook, which subclasses
 * override to reload. A clean page finish resets the counters, but delayRetryCount is kept while
 * refreshing is set.
 */
package com.gartetec.ads.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.views.CommandParseWebView;
import com.gartetec.utils.DisplayUtils;

import java.net.URI;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public abstract class BannerAd extends RelativeLayout {

	public static final long RETRY_INTERVAL = 500;
	public static final int RETRY_TIMES = 3;
	/**
	 * That is 3 × 60 × 1000 = 180000 ms, or three minutes.
	 */
	public static final long DELAY_RETRY_INTERVAL = 3 * 60 * 1000;
	public static final int DELAY_RETRY_TIMES = 20;

	public boolean refreshing = false;
	/**
	 * Once set, it is cleared only by refreshVisibility, so a subclass must call that before
	 * reloading or later successes will not be reported.
	 */
	boolean hasError = false;
	protected Context context;
	protected CommandParseWebView webView;
	BannerAdListener adListener;

	int retryCount = 0;
	int delayRetryCount = 0;

    private CommandParseWebView.LoadingCallback webViewListener = new CommandParseWebView.LoadingCallback() {

        @Override
        public boolean onShouldOverride(URI uri, List cookies) {
            return adListener != null? adListener.shouldOverrideLoad(uri, cookies) : false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Ignore
        }
        @Override
        public void onPageFinished(WebView webView, String url) {

            // WebView can still report a page finish after a failed load, and this flag stops such
            // a page from counting as success.
            if (!hasError) {
                retryCount = 0;
                if (!refreshing) {
                    delayRetryCount = 0;
                }
                if (adListener != null) {
                    adListener.onPageLoaded(webView, url);
                }
            }
        }

        @Override
        public void onPageFailed(WebView webView, int errorCode, String description, String failingUrl) {
            setVisibility(View.INVISIBLE);
            hasError = true;
            onLoadFailed(true);
        }
    };

    public BannerAd(Context context) {
		super(context);
		this.context = context;
		initWebView();
	}

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initWebView();
	}

	public BannerAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initWebView();
	}

	/**
	 * The listener and layout params are set before addView so the web view joins the layout
	 * already configured.
	 */
	private void initWebView() {
		webView = new CommandParseWebView(this);
		webView.enableCache();
		webView.setWebViewLoadingListener(webViewListener);
		setupLayout();
		addView(webView);
	}

	private void setupLayout() {
		webView.disableWebviewScroll();
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(lp);
	}

	/**
	 * This only hides the banner when offline and never makes it visible again. Its main effect is
	 * clearing the error flag for the next load.
	 */
	protected void refreshVisibility() {
		if (!DisplayUtils.isNetworkAvailable(context)) {
			setVisibility(View.INVISIBLE);
		}
		hasError = false;
	}

	protected void scheduleRetry(final long delay) {
		onReset();
	}

	protected void postAdUrl(String targetActionUrl, String params) {
		WSLog.v("Webview postURL:" + targetActionUrl + " with parameters:" + params);
		// Failures are logged and not rethrown, and they do not enter the retry path.
		try {
			byte[] postData = EncodingUtils.getBytes(params, "BASE64");
            webView.postUrl(targetActionUrl, postData);
		} catch (Exception e) {
			WSLog.e("Load banner error", e);
		}
	}


	/**
	 * Example with immediate retries: failures one to three each call retry(). The fourth resets
	 * retryCount, raises delayRetryCount to 1 and tells the listener. After 20 delayed rounds,
	 * failures only notify the listener.
	 */
	protected void onLoadFailed(boolean immediateRetry) {

		if (immediateRetry && retryCount < RETRY_TIMES) {
			retryCount++;
			retry();
		} else if (delayRetryCount < DELAY_RETRY_TIMES) {
			retryCount = 0;
			delayRetryCount++;
			scheduleRetry(DELAY_RETRY_INTERVAL);
			if (adListener != null) {
				adListener.onAdFailed();
			}
		} else {
			if (adListener != null) {
				adListener.onAdFailed();
			}
		}
	}

    protected void retry() {
		onReset();
	}

	protected void loadAdUrl(String url) {
        try {
			webView.loadUrl(url);
        } catch (Exception e) {
            WSLog.w("LoadURL exception", e);
        }
	}

	protected void onReset() {
	}

	//--------------------------- public methods

	public void destroy() {
		// onReset runs first so subclass reload work stops before the web view is removed and
		// destroyed. The field keeps its reference afterwards.
		onReset();
		//clean up webview
		if (webView != null) {
			synchronized (webView) {
				if (webView != null) {
					try {
						removeView(webView);
						webView.removeAllViews();
						webView.destroy();
					} catch (Exception exception) {
						WSLog.w("CommandParseWebView destroyed exception", exception);
					}
				}
			}
		}
	}


	public void pause() {

	}

	public void resume() {

	}

	protected void setAdListener(BannerAdListener listener) {
		this.adListener = listener;
	}

	public interface BannerAdListener {
		public boolean shouldOverrideLoad(URI uri, List cookies);

		public void onAdFailed();

		public void onPageLoaded(WebView webView, String url);
	}
}
