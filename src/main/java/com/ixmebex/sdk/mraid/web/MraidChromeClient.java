/*
 * Sends page console output to the SDK log, and logs and then cancels confirm and prompt dialogs
 * so the page never receives an answer from them.
 */
package com.ixmebex.sdk.mraid.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.ixmebex.sdk.mraid.internal.MraidLogger;

public class MraidChromeClient extends WebChromeClient {

	/**
	 * Cancelling reports the dialog to the page as dismissed, and returning true keeps the WebView
	 * from showing its own dialog.
	 */
	private boolean cancelDialog(JsResult result) {
		result.cancel();
		return true;
	}

	@Override
	public boolean onConsoleMessage(final ConsoleMessage msg) {
		// Messages containing "Uncaught ReferenceError" are dropped, and returning true keeps
		// every message out of the default console handling.
		if (!msg.message().contains("Uncaught ReferenceError")) {
			MraidLogger.logTaggedInfo("JS console",
					msg.message()
							+ (msg.sourceId() == null ? "" : " at " + msg.sourceId())
							+ ":"
							+ msg.lineNumber()
			);
		}
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		MraidLogger.logTaggedDebug("JS confirm", message);
		return cancelDialog(result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		MraidLogger.logTaggedDebug("JS prompt", message);
		return cancelDialog(result);
	}
}
