/*
 * Every url the page tries to open is routed by prefix: Parameter.cmdUrl first, then web.closeUrl,
 * so a url matching both counts as a command. Returning true in every case keeps the web view on
 * its current page.
 */
package com.alteto;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alteto.unit.Parameter;

/**
 * The page's navigations: a command url goes to the command parser, the close url closes the ad,
 * and any other url is the click target, opened in the browser. Loaded and failed pages are told
 * to the banner's listener.
 */
final class BannerWebViewClient extends WebViewClient {
	final BaseWebView web;

	BannerWebViewClient(BaseWebView web) {
		this.web = web;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(Parameter.cmdUrl)) {
			// The part after the prefix is the command. Encoded pipes in either case become the
			// "|" that separates command fields; no other escape is decoded.
			web.cmd.parserCmd(url.substring(Parameter.cmdUrl.length()).replace("%7C", "|").replace("%7c", "|"));
		} else if (url.startsWith(web.closeUrl)) {
			web.cmd.parserCmd("closeAdView");
		} else {
			// Stored so VideoClickListener can open the same target while the banner's video
			// plays.
			web.clickUrl = url;
			web.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (web.bannerListener != null)
			web.bannerListener.onFinish();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (web.bannerListener != null)
			web.bannerListener.onError(description);
	}
}
