/*
 * Two callbacks of a video request: the list of Ad.VideoInfo entries on success, or a bare failure
 * with no reason given.
 */
package com.ixmebex.sdk.adsListener;

import com.ixmebex.sdk.model.entity.Ad;

import java.util.ArrayList;

/**
 * What an app hears from a VideoAdController: the videos it may play, or none.
 */
public interface AdVideoListener {
	void onReceiveVideoAd(ArrayList<Ad.VideoInfo> videos);

	void onFailedToReceiveVideoAd();
}
