/*
 * Describes one ad exchange with the ad server, used both ways. The HttpParamKey fields are
 * request parameters, and the JsonKey lists "ad" and "init" receive the response. The nested
 * classes mirror the response layout: each AdBody holds AdCreatives, and each AdCreative holds
 * TrackingEvents and AdMedia files. AdInitInfo holds AdTriggers. getServerUrl gives the configured
 * endpoint, and updatePk writes the primary key into the "pk" parameter.
 */
package com.ixmebex.sdk.model.entity;

import android.graphics.Bitmap;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam;
import com.ixmebex.sdk.utils.http.params.Json;

import java.util.List;

public class Ad extends TEntity {

    /**
     * One entry of an init section's "trigger" array; tAds holds the integers listed under "ads".
     */
    public static class AdTrigger {
        @Json.JsonKey (key = "action")
        public String tAction;
        @Json.JsonKey (key = "content")
        public String tContent;
        @Json.JsonKey (key = "id")
        public String tId;
        @Json.JsonKey (key = "ads")
        public List<Integer> tAds;
    }

    public static class AdInitInfo {

        @Json.JsonKey (key = "trigger")
        public List<AdTrigger> adTriggers;
    }

    public static class VideoInfo {
        @Json.JsonKey (key = "url")
        public String url;
        @Json.JsonKey (key = "aid")
        public Long aid;
        @Json.JsonKey (key = "index")
        public Long index;
        @Json.JsonKey (key = "bid")
        public Long biddingId;
        @Json.JsonKey (key = "cid")
        public String creativeId;
        @Json.JsonKey (key = "contid")
        public Long mediaId;
        @Json.JsonKey (key = "duration")
        public Integer duration;
    }

    /**
     * Pairs an event type code ("et") with the list of URLs under "tku" for that event.
     */
    public static class TrackingEvent {
        @Json.JsonKey (key = "et")
        public Integer eventType;
        @Json.JsonKey (key = "tku")
        public List<String> trackingUrl;
    }

    public static class AdMedia {
        @Json.JsonKey (key = "url")
        public String url;
        @Json.JsonKey (key = "type")
        public String type;
        @Json.JsonKey (key = "ext")
        public String extMessage;
        @Json.JsonKey (key = "txt")
        public String txt;
        @Json.JsonKey (key = "event")
        public Integer event;
        @Json.JsonKey (key = "contid")
        public Long mediaId;
        @Json.JsonKey (key = "index")
        public Long index;
        @Json.JsonKey (key = "bid")
        public Long biddingId;
        @Json.JsonKey (key = "value")
        public String value;
        @Json.JsonKey (key = "w")
        public String width;
        @Json.JsonKey (key = "h")
        public String height;

        /**
         * These four fields carry no JsonKey, so they are not filled from response keys by that
         * mapping and hold state set at runtime.
         */
        public String realUrl;
        public Bitmap adBitmap;
        public String content;
        public boolean isMraid;

    }

    /**
     * A creative's format comes from "adformat"; its impression and click URLs are plain string
     * lists, while per-event tracking and media files are nested objects.
     */
    public static class AdCreative {
        @Json.JsonKey (key = "adformat")
        public String type;
        @Json.JsonKey (key = "cid")
        public Long creativeId;
        @Json.JsonKey (key = "duration")
        public Integer duration;
        @Json.JsonKey (key = "impression")
        public List<String> impression;
        @Json.JsonKey (key = "click")
        public List<String> clickTrackUrl;
        @Json.JsonKey (key = "tracking")
        public List<TrackingEvent> trackingEvents;
        @Json.JsonKey (key = "mediafiles")
        public List<AdMedia> mediaFiles;
    }

    /**
     * One element of the response's "ad" array: the ad id plus its creatives.
     */
    public static class AdBody {

        @Json.JsonKey (key = "aid")
        public Long adId;
        @Json.JsonKey (key = "creative")
        public List<AdCreative> creatives;

    }



    /**
     * Fields from here to primaryKey are sent as request parameters under the short keys shown.
     */
    @HttpParam.HttpParamKey (key = "aw")
    public Integer adWidth;
    @HttpParam.HttpParamKey (key = "ah")
    public Integer adHeight;
    @HttpParam.HttpParamKey (key = "lct")
    public String location;
    @HttpParam.HttpParamKey (key = "mcc")
    public String countryCode;
    @HttpParam.HttpParamKey (key = "mnc")
    public String networkOperate;
    @HttpParam.HttpParamKey (key = "ctid", flag = true)
    public String tagId;
    @HttpParam.HttpParamKey (key = "ct", flag = true)
    public String tag;
    @HttpParam.HttpParamKey (key = "net", flag = true)
    public String netType;
    /**
     * The request sends the ad id as a String, while AdBody reads "aid" from the response as a
     * Long.
     */
    @HttpParam.HttpParamKey (key = "aid")
    public String adId;
    @HttpParam.HttpParamKey (key = "pbeg")
    public Integer pageStart;
    @HttpParam.HttpParamKey (key = "pend")
    public Integer pageEnd;
    @HttpParam.HttpParamKey (key = "lt")
    public Integer screenOrientation;
    @HttpParam.HttpParamKey (key = "ip")
    public String ip;
    @HttpParam.HttpParamKey (key = "rs")
    public String metrix;
    @HttpParam.HttpParamKey (key = "mml")
    public Integer maxPlayTime;
    @HttpParam.HttpParamKey (key = "vtt")
    public Integer videoDuration;
    @HttpParam.HttpParamKey (key = "pk")
    public String primaryKey;

    /**
     * Response side: filled from the "ad" and "init" arrays of the server reply.
     */
    @Json.JsonKey (key = "ad")
    public List<AdBody> ads;
    @Json.JsonKey (key = "init")
    public List<AdInitInfo> adInitInfos;


    @Override
    public String getServerUrl() {
        // Every Ad request goes to the single server URL held in Constants.ServerConfig.
        return Constants.ServerConfig.serverUrl;
    }

    @Override
    public void updatePk(String pk) {
        // Stores the key in the field sent as the "pk" request parameter.
        this.primaryKey = pk;
    }

}
