/*
 * Collects ad events into one report. setEvents turns each EventBody into a JSON object and stores
 * the whole array as the text of the events parameter. updatePk lets the sender attach the client
 * key as pk.
 */
package com.ixmebex.sdk.model.entity;

import com.ixmebex.sdk.Constants;
import com.ixmebex.sdk.utils.http.params.HttpParam;
import com.ixmebex.sdk.utils.http.params.Json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A report of ad events, sent as a JSON list under "events".
 */
public class Event extends TEntity {
	@HttpParam.HttpParamKey(key = "events")
	public String events;
	@HttpParam.HttpParamKey(key = "pk")
	public String primaryKey;

	/**
	 * One event's fields, written into its JSON object under the short keys of their annotations.
	 */
	public static class EventBody {
		@Json.JsonKey(key = "et")
		public int eventType;
		@Json.JsonKey(key = "aid")
		public Long adId;
		@Json.JsonKey(key = "bid")
		public Long biddingId;
		@Json.JsonKey(key = "cid")
		public Long creativeId;
		@Json.JsonKey(key = "contid")
		public Long mediaId;
		@Json.JsonKey(key = "index")
		public Long mediaIndex;
		@Json.JsonKey(key = "ts")
		public String timeStamp;
		@Json.JsonKey(key = "msg")
		public String msg;
		@Json.JsonKey(key = "ext")
		public String extMessage;

		/** Downloads are sent at once, whether or not the device seems online. */
		public boolean isCriticalEvent() {
			return eventType == 11 || eventType == 12;
		}
	}

	/**
	 * A tracked url with its time stamp, written under the keys url and ts.
	 */
	public static class TrackBody {
		@Json.JsonKey(key = "url")
		public String url;
		@Json.JsonKey(key = "ts")
		public String timeStamp;
	}

	/**
	 * An empty list stores []; a JSONException leaves events as it was and is rethrown as
	 * IllegalStateException.
	 */
	public void setEvents(List<EventBody> list) {
		JSONArray array = new JSONArray();
		try {
			for (EventBody e : list)
				array.put(Json.JsonParser.toJson(e));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		events = array.toString();
	}

	@Override
	public String getServerUrl() {
		return Constants.ServerConfig.eventUrl;
	}

	@Override
	public void updatePk(String pk) {
		primaryKey = pk;
	}
}
