/*
 * An activity that loads a URL from its intent extras into a WebView, with a button bar below it.
 * Static setters must hand it the listener and callback before it starts. onCreate captures the
 * listener and reports show, and onDestroy reports hide and close to those same objects. While
 * alive, it is registered as BaseAdController.browserView. APK downloads go to
 * IntentFactory.downloadApk when the install permission check passes, and every other download
 * opens in another app through ACTION_VIEW.
 */
package com.ixmebex.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmebex.sdk.conListener.AdEventListener;
import com.ixmebex.sdk.conListener.AnimationCallback;
import com.ixmebex.sdk.controller.BaseAdController;
import com.ixmebex.sdk.utils.common.InstallPermissionChecker;
import com.ixmebex.sdk.utils.common.IntentFactory;

/**
 * The in-app browser of an ad's landing page ("browserurl"), with back, forward, reload and close.
 * The banner and splash showing the ad hear when it opens and closes; an APK it leads to is
 * downloaded with the ad's data ("info").
 */
public class AdBrowserView extends Activity implements View.OnClickListener, DownloadListener {
	private static AdEventListener adEventListener;
	private static AnimationCallback callback;
	View backButton, forwardButton, reloadButton;
	private View closeButton;
	int pressedColor = 0x60FFFFFF;
	WebView webView;
	private String info;
	/** The listener it was opened with, which hears the close though the banner's stop cleared the static one. */
	private AdEventListener openedWith;

	public static void setAdEventListener(AdEventListener listener) {
		adEventListener = listener;
	}

	public static void setCallback(AnimationCallback animationCallback) {
		callback = animationCallback;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so other code can reach the open browser during the rest of setup.
		BaseAdController.browserView = this;
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; without them extras is null and this line throws.
		info = extras.getString("info");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// 0xCC000000 is black with alpha 204 of 255, so a little of what lies behind shows
		// through. Otherwise the background is fully opaque black.
		root.setBackgroundColor(extras.getBoolean("istransparent") ? 0xCC000000 : Color.BLACK);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(this);
		webView.setOnTouchListener(new BrowserZoomTouchListener(this));
		// Width -1 (match parent), height 0 and weight 1 make the WebView take all the height the
		// button bar leaves.
		root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.DKGRAY);
		backButton = button(bar, "Back");
		// Back, forward and reload act through their touch listeners, while Close uses a plain
		// click handled by onClick.
		backButton.setOnTouchListener(new BackTouchListener(this));
		forwardButton = button(bar, "Forward");
		forwardButton.setOnTouchListener(new ForwardTouchListener(this));
		reloadButton = button(bar, "Reload");
		reloadButton.setOnTouchListener(new ReloadTouchListener(this));
		closeButton = button(bar, "Close");
		closeButton.setOnClickListener(this);
		root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
		// onCancel on the callback runs when the browser opens, and onClose runs when it is
		// destroyed.
		if (callback != null)
			callback.onCancel();
		openedWith = adEventListener;
		if (openedWith != null)
			openedWith.onShow();
		// onShow has already been reported before the page starts loading.
		webView.loadUrl(extras.getString("browserurl"));
	}

	private Button button(LinearLayout bar, String word) {
		Button b = new Button(this);
		b.setText(word);
		b.setTextColor(Color.WHITE);
		b.setBackgroundColor(0);
		// Width 0 with weight 1 splits the bar equally among the four buttons.
		bar.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
		return b;
	}

	void reload() {
		webView.reload();
	}

	public void onClick(View v) {
		// Only the close button uses this activity as its click listener; finishing leads to
		// onDestroy, which sends the hide and close events.
		finish();
	}

	public void onDownloadStart(String url, String userAgent, String disposition, String mimetype, long length) {
		// The check is called on the constant, so a null mimetype is simply not an APK and falls
		// through to ACTION_VIEW.
		if ("application/vnd.android.package-archive".equalsIgnoreCase(mimetype) && InstallPermissionChecker.isPermitted())
			IntentFactory.downloadApk(this, url, null, info);
		else
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer browser that has replaced it stays
		// registered.
		if (BaseAdController.browserView == this)
			BaseAdController.browserView = null;
		if (openedWith != null)
			openedWith.onHide();
		if (callback != null)
			callback.onClose();
		// The WebView is destroyed after the events are sent and before the superclass teardown.
		webView.destroy();
		super.onDestroy();
	}
}
