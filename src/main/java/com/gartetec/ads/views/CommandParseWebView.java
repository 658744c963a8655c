/*
 * A WebView for ad pages, built from a host view. It enables JavaScript, exposes a
 * WSJavaScriptInterface object to page scripts and installs a CommandParseWebViewClient. That
 * client's events reach clientListener, which forwards them to the optional LoadingCallback set by
 * setWebViewLoadingListener, so the callback can claim URLs only once it is set. enableCache can
 * later turn on DOM storage and an app cache, after scheduling old caches to be cleared. destroy
 * tears down the script interface before the WebView.
 */
package com.gartetec.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gartetec.ads.adutils.WSJavaScriptInterface;
import com.gartetec.ads.units.CommandParseWebViewClient;
import com.gartetec.ads.units.ProgressBarWebChromeClient;
import com.gartetec.utils.DisplayUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommandParseWebView extends WebView {
	public interface LoadingCallback {
		public boolean onShouldOverride(URI uri, List<NameValuePair> params);
		public void onPageFinished(WebView view, String url);
		public void onPageFailed(WebView view, int errorCode, String description, String failingUrl);
		public void onPageStarted(WebView view, String url, Bitmap favicon);
	}
	
	Context context;
	LoadingCallback loadingCallback;
	
	private WSJavaScriptInterface jsInterface;
	
	public CommandParseWebView(View view) {
		super(view.getContext());
		// clientListener is a field initialiser, so it is already set when init wires up the
		// client.
		init(view);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureSettings() {
		setBackgroundColor(Color.BLACK);
		WebSettings webSet = getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setDefaultTextEncodingName("utf-8");
		webSet.setPluginState(WebSettings.PluginState.ON);
		webSet.setLoadsImagesAutomatically(true);
	}

	private void init(View view) {
		context = view.getContext();
		setCommandParserClient(view);
		
		configureSettings();
		setupJsInterface();
	}

	@SuppressLint("AddJavascriptInterface")
	private void setupJsInterface() {
		jsInterface = new WSJavaScriptInterface(getContext(), this);
		// Page JavaScript reaches the interface through the global name WSJavaScriptInterface.
		this.addJavascriptInterface(jsInterface, "WSJavaScriptInterface");
	}
	
	private void postClearCache() {
		// Handler() binds to the calling thread's looper, so the caller needs one. Clearing runs
		// on a later loop pass, after enableCache has applied its settings.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				clearAllCaches();
			}
		});
	}
	
	final void clearAllCaches() {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		clearCache(true);
		
		DisplayUtils.clearCacheFolder(context, "wsad", -1);
	}
	
	private void setCommandParserClient(View view) {
		CommandParseWebViewClient client = new CommandParseWebViewClient(view);
		client.setLoadingListener(clientListener);
		setWebViewClient(client);
		// Stays a plain chrome client until enableCache swaps in a ProgressBarWebChromeClient,
		// which receives no progress listener there.
		setWebChromeClient(new WebChromeClient());
	}
	
	private CommandParseWebViewClient.LoadingListener clientListener = new CommandParseWebViewClient.LoadingListener() {
		@Override
		public boolean onShouldOverrideUrlLoading(URI uri, List<NameValuePair> params) {
			// With no callback set, false lets the WebView load the URL unless the client's own
			// checks claim it.
			return loadingCallback != null ? loadingCallback.onShouldOverride(uri, params) : false;
		}
		
		@Override
		public void onLoadingCompleted(WebView view, String url) {
			if (loadingCallback != null) {
				loadingCallback.onPageFinished(view, url);
			}
		}
		
		@Override
		public void onLoadingFailed(WebView view, int errorCode, String description, String failingUrl) {
			if (loadingCallback != null) {
				loadingCallback.onPageFailed(view, errorCode, description, failingUrl);
			}
		}
		
		@Override
		public void onLoadingStarted(WebView view, String url, Bitmap favicon) {
			if (loadingCallback != null) {
				loadingCallback.onPageStarted(view, url, favicon);
			}
		}
	};
	
	@Override
	public void destroy() {
		// jsInterface is assigned during construction, so it is non-null here.
		jsInterface.destroy();
		super.destroy();
	}
	
	public void disableWebviewScroll() {
		setScrollbarFadingEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed, so dragging cannot scroll the page while taps
				// still reach it.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}
	
	/**
	 * Enable cache on webview
	 */
	public void enableCache() {
		postClearCache();
		
		WebSettings webSet = getSettings();
		
		webSet.setDomStorageEnabled(true);
		
		// Caps the app cache at 8 MiB (8 * 1024 * 1024 bytes), stored in a wsad folder under the
		// app's cache directory, which is created if absent.
		webSet.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = context.getCacheDir().getPath() + "/wsad";
		File cacheDir = new File(appCachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		webSet.setAppCachePath(appCachePath);
		webSet.setAllowFileAccess(true);
		webSet.setAppCacheEnabled(true);
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		setWebChromeClient(new ProgressBarWebChromeClient());
	}
	
	public void setJavaScriptInterfaceDefaultWebViewSize(int width, int height) {
		jsInterface.setDefaultWebViewSize(width, height);
	}
	
	public void setWebViewLoadingListener(LoadingCallback loadingCallback) {
		this.loadingCallback = loadingCallback;
	}
}
