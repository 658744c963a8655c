/*
 * Wraps a CommandParseWebView that fills this layout and a centred TextProgressBar drawn over it.
 * A chrome client reports page-load progress, which shows and updates the bar, hides it on
 * completion, and is passed on to an optional loading listener. The public methods other than
 * destroy delegate straight to the web view, so they expect destroy not to have run yet.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.units.ProgressBarWebChromeClient;

/**
 * Provides unified handling of webview and progress bar
 */
public class ProgressBarWebView extends RelativeLayout{
	/**
	 * Built with this layout as its argument rather than the context.
	 */
	protected CommandParseWebView webView;
	public interface ProgressBarLoadingListener{
		public void onCompleted();
		public void onProgressUpdate(int persentage);
	}
	
	TextProgressBar progressBar;
	ProgressBarLoadingListener loadingListener;
	
	public ProgressBarWebView(Context context) {
		super(context);
		init(context);
	}
	
	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ProgressBarWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The web view must exist before initProgressBar, which installs the chrome client on it; the
	 * bar starts hidden on a black background.
	 */
	private void init(Context context) {
		initWebView(context);
		initProgressBar(context);
		setProgressBarVisibility(false);
		setTransparent(false);
		
	}
	
	private void initWebView(Context context) {
		webView = new CommandParseWebView(this);
		RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addView(webView, wvParams);
	}

	private void initProgressBar(Context context) {
		progressBar = new TextProgressBar(context);
		RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		addView(progressBar, pbParams);
		// Progress updates make the bar visible again even after setProgressBarVisibility(false),
		// and completion hides it.
		ProgressBarWebChromeClient pbwcc = new ProgressBarWebChromeClient();
		pbwcc.setProgressListener(new ProgressBarWebChromeClient.ProgressListener() {
			
			@Override
			public void onCompleted() {
				progressBar.setVisibility(View.GONE);
				// The listener is optional; with none set, only the bar reacts.
				if(loadingListener!=null)
					loadingListener.onCompleted();
			}
			@Override
			public void onProgressUpdate(int percentage) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(percentage);
				if(loadingListener!=null)
					loadingListener.onProgressUpdate(percentage);
			}
		});
		webView.setWebChromeClient(pbwcc);
	}
	
	private void setTransparent(boolean transparent) {
		if (transparent) {
				setBackgroundColor(Color.TRANSPARENT);
				webView.setBackgroundColor(Color.TRANSPARENT);
		} else 
		{
				setBackgroundColor(android.graphics.Color.BLACK);
				webView.setBackgroundColor(android.graphics.Color.BLACK);
		}
	}
	
	
	
	public void destroy()
	{
		// Checked again inside the lock, so only one caller removes and destroys the web view; a
		// failure is logged and swallowed, and in that case the field keeps its old value.
		if(null!=webView)
			synchronized (webView) {
				if (webView!=null)
				{
					try {
						removeView(webView);
						webView.removeAllViews();
						webView.destroy();
						webView = null;
					} catch (Exception e)
					{
						WSLog.w("ProgressBarWebView destroyed exception", e);
					}
				}
			}
	}
	
	public void disableWebviewScroll()
	{
		webView.disableWebviewScroll();
	}
	public void loadURL(String url) {
		WSLog.v("Progress bar webview load url: " + url);
		webView.loadUrl(url);
	}
	
	public void setJavaScriptInterfaceDefaultWebViewSize(int maxWidth, int maxHeight)
	{
		webView.setJavaScriptInterfaceDefaultWebViewSize(maxWidth, maxHeight);
	}
	
	public void setProgressBarLoadingListener(ProgressBarLoadingListener listener)
	{
		this.loadingListener=listener;
	}
	
	public void setProgressBarVisibility(boolean visible)
	{
		// Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
		if(visible)
			progressBar.setVisibility(VISIBLE);
		else
			progressBar.setVisibility(GONE);
	}	
	
	public void setWebViewLoadingListener(CommandParseWebView.LoadingCallback listener) {
		webView.setWebViewLoadingListener(listener);
	}
	
}
