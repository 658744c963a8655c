/*
 * Builds ad requests and hands them to requestWithKey from ClientInitializer, which reports the
 * result to the given callback. The two convenience methods get an Ad for the ad type from
 * EntityProducer, copy the layout, tag and page fields onto it, and then go through loadAd, so
 * every load ends in the same request path.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;

import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.model.entity.EntityProducer;
import com.ixmebex.sdk.utils.http.HttpCallback;
import com.ixmebex.sdk.utils.http.HttpRequest;

public class AdRequester extends ClientInitializer {
    private static AdRequester instance;

    private AdRequester() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the private
     * constructor keeps other code from making more.
     */
    public static synchronized AdRequester getInstance() {
        if (instance == null) {
            instance = new AdRequester();
        }
        return instance;
    }

    /**
     * The Ad becomes the request body as it is; requestWithKey sends it and reports the outcome to
     * the callback.
     */
    public void loadAd(Context context, Ad ad, HttpCallback<Ad> callback) {
        HttpRequest request = new HttpRequest();
        request.setBody(ad);
        requestWithKey(context, request, callback);
    }

    public void loadAdWithRange(Context context, String adType, int screenOrientation, int adWidth, int adHeight,
            String tag, String tagId, int maxPlayTime, int videoDuration, int pageStart, int pageEnd,
            HttpCallback<Ad> callback) {
        Ad ad = EntityProducer.produceAd(adType);
        ad.screenOrientation = screenOrientation;
        ad.adWidth = adWidth;
        ad.adHeight = adHeight;
        ad.tag = tag;
        ad.tagId = tagId;
        ad.pageStart = pageStart;
        ad.pageEnd = pageEnd;
        // 0 表示不设置
        if (maxPlayTime != 0) {
            ad.maxPlayTime = maxPlayTime;
        }
        if (videoDuration != 0) {
            ad.videoDuration = videoDuration;
        }
        loadAd(context, ad, callback);
    }

    /**
     * Same as loadAdWithRange but without maxPlayTime and videoDuration, so those keep the values
     * produceAd set.
     */
    public void loadAdWithPages(Context context, String adType, int screenOrientation, int adWidth,
            int adHeight, String tag, String tagId, int pageStart, int pageEnd, HttpCallback<Ad> callback) {
        Ad ad = EntityProducer.produceAd(adType);
        ad.screenOrientation = screenOrientation;
        ad.adWidth = adWidth;
        ad.adHeight = adHeight;
        ad.tag = tag;
        ad.tagId = tagId;
        ad.pageStart = pageStart;
        ad.pageEnd = pageEnd;
        loadAd(context, ad, callback);
    }

}
