/*
 * Callback for an ad request that must also fetch the ad's content: resolveInBackground takes the
 * first media file of the first creative of the first ad and has the owning controller turn it
 * into a content string. onSuccess then receives that string as cacheData and stores the ad and
 * its picked parts in the controller's fields. Only after that does it call onAdLoaded. Both error
 * paths end in onLoadFailed.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.utils.http.ErrorCode;
import com.ixmebex.sdk.utils.http.HttpCallback;
import com.ixmebex.sdk.utils.http.HttpResponse2;

class AdMaterialCallback extends HttpCallback<com.ixmebex.sdk.model.entity.Ad> {
	final BaseAdController owner;

	AdMaterialCallback(BaseAdController owner) {
		this.owner = owner;
	}

	@Override
	public Object resolveInBackground(Ad data, HttpResponse2 response) {
		// In test mode the first media file's url and type are overwritten before resolving, so
		// the test page is what gets loaded.
		if (AdManager.isTest) {
			data.ads.get(0).creatives.get(0).mediaFiles.get(0).url = "http://192.168.24.85/creative/mobile/mraid/apitest/mraidGeneralTest.htm";
			data.ads.get(0).creatives.get(0).mediaFiles.get(0).type = "html5";
		}

		// Its result comes back as cacheData in onSuccess, so only the first media file of the
		// first creative of the first ad is ever resolved; any of these lists being empty throws
		// IndexOutOfBoundsException.
		Object cacheData = owner.resolveMaterial(data.ads.get(0).creatives.get(0).mediaFiles.get(0));

		return cacheData;
	}

	@Override
	public void onError(Ad data, HttpResponse2 response, ErrorCode stCode) {
		owner.onLoadFailed();
	}

	@Override
	public void onSuccess(Ad data, HttpResponse2 response, java.lang.Object cacheData) {
		// These fields must be set before onAdLoaded, because the controller's reporting and click
		// methods read media, creative and adBody.
		owner.ad = data;

		owner.adBody = data.ads.get(0);
		owner.creative = data.ads.get(0).creatives.get(0);
		owner.media = data.ads.get(0).creatives.get(0).mediaFiles.get(0);
		// The cast holds because resolveMaterial returns a String or null.
		owner.media.content = (String) cacheData;

		owner.onAdLoaded(data);
	}

	@Override
	public void onNetworkError(Exception ex) {
		owner.onLoadFailed();
	}
}
