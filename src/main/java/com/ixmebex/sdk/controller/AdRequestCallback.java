/*
 * Callback that hands a fetched ad straight to the owning controller without downloading content
 * or setting its media, creative or adBody fields; errors and network failures both end in
 * onLoadFailed.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.utils.http.ErrorCode;
import com.ixmebex.sdk.utils.http.HttpCallback;
import com.ixmebex.sdk.utils.http.HttpResponse2;

class AdRequestCallback extends HttpCallback<Ad> {
	final BaseAdController owner;

	AdRequestCallback(BaseAdController owner) {
		this.owner = owner;
	}

	@Override
	public void onError(Ad data, HttpResponse2 response, ErrorCode stCode) {
		owner.onLoadFailed();
	}

	@Override
	public void onSuccess(Ad data, HttpResponse2 response,
			java.lang.Object cacheData) {
		owner.onAdLoaded(data);
	}

	@Override
	public void onNetworkError(Exception ex) {
		owner.onLoadFailed();
	}
}
