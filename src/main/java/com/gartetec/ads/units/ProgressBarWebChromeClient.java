/*
 * Passes page load progress to an optional listener, and logs JavaScript console messages only
 * when debug mode is on.
 */
package com.gartetec.ads.units;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gartetec.ads.AdConfig;
import com.gartetec.ads.adutils.WSLog;

public class ProgressBarWebChromeClient extends WebChromeClient {
	public interface ProgressListener {
		public void onProgressUpdate(int progress);
		public void onCompleted();
	}
	
	private ProgressListener progressListener;
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (AdConfig.isDebugEnabled()) {
			WSLog.d(consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
		}
		// Returns true even when nothing is logged, so every console message is marked as handled.
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// At 100 only onCompleted is called. For example, progress 30 gives onProgressUpdate(30),
		// while progress 100 gives onCompleted() and no update.
		if (newProgress == 100) {
			if (progressListener != null) {
				progressListener.onCompleted();
			}
		} else {
			if (progressListener != null) {
				progressListener.onProgressUpdate(newProgress);
			}
		}
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
}
