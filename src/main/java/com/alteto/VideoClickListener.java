/*
 * Opens web.clickUrl, the last click target stored by BannerWebViewClient, but only while
 * videoShowing is set and a url has been stored.
 */
package com.alteto;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A click on the banner while its video plays opens the banner's click target.
 */
final class VideoClickListener implements View.OnClickListener {
	final BaseWebView web;

	VideoClickListener(BaseWebView web) {
		this.web = web;
	}

	@Override
	public void onClick(View v) {
		if (web.videoShowing && web.clickUrl.length() > 0)
			web.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web.clickUrl)));
	}
}
