package com.gartetec.ads.units;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetec.ads.adutils.AdRotator;
import com.gartetec.ads.adutils.WSLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CommandParseWebViewClient extends WebViewClient {
	public interface LoadingListener {
		public boolean onShouldOverrideUrlLoading(URI uri, List<NameValuePair> params);
		public void onLoadingCompleted(WebView view, String url);
		public void onLoadingFailed(WebView view, int errorCode, String description, String failingUrl);
		public void onLoadingStarted(WebView view, String url, Bitmap favicon);
	}
	
	/**
	 * The host view whose context and identity are passed to AdRotator.handleParams. Inside the
	 * callbacks, the WebView parameter shadows it.
	 */
	private View view;
	private LoadingListener loadingListener;
	
	public CommandParseWebViewClient(View view) {
		this.view = view;
	}
	
	private boolean isCommandUrl(String url) {
		return url.startsWith("cmd://");
	}
	
	private boolean isClickerUri(URI uri) {
		String path = uri.getPath();
		Pattern p = Pattern.compile("/kernel/v\\d+/[a-zA-Z0-9_-]+/clicker", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(path);
		return m.matches();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if (loadingListener != null) {
			loadingListener.onLoadingCompleted(view, url);
		}
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (loadingListener != null) {
			loadingListener.onLoadingStarted(view, url, favicon);
		}
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (loadingListener != null) {
			loadingListener.onLoadingFailed(view, errorCode, description, failingUrl);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; false lets it load
		// normally.
		boolean canLoad = false;
		
		WSLog.v("WebView load URL: " + url);
		
		if (isCommandUrl(url)) {
			WSLog.v("Received old sdk command");
			canLoad = true;
		} else {
			URI uri;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				WSLog.w("Parse URI error", e);
				// An unparseable URL, or a query decoding failure below, returns false so the
				// WebView loads the URL as usual.
				return canLoad;
			}
			List<NameValuePair> params = null;  // value decode
			try {
				params = URLEncodedUtils.parse(uri, "UTF-8");
			} catch (Exception e){
				WSLog.e("WebViewClient parse URI error", e);
				return canLoad;
			}
			// Called before the listener, and handleParams later receives the same list.
			AdRotator.getInstance().prepareParams(params); 
			
			if (loadingListener != null) {
				canLoad = loadingListener.onShouldOverrideUrlLoading(uri, params);
			} 
			// Runs even when the listener already claimed the URL. view.hashCode() belongs to the
			// WebView parameter, while this.view is the host view from the constructor.
			if (AdRotator.getInstance().handleParams(this.view.getContext(), this.view, view.hashCode(), params, isClickerUri(uri), null)) {
				canLoad = true;
			}
		}
		
		return canLoad;
	}
}
