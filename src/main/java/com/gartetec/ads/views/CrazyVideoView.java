/*
 * Makes a tap on the video or on its preview image open the url named in the ad's JSON through an
 * ACTION_VIEW intent.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gartetec.ads.adutils.WSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An expando video whose ad data, a JSON object, names the page a tap on the video opens ("url").
 */
public class CrazyVideoView extends ExpandoView {
	public CrazyVideoView(Context context, int position, int type) {
		super(context, position, type);
	}

	/**
	 * Null input, a missing or empty url, and unparsable JSON all leave any earlier click
	 * listeners in place; optString returns an empty string when the key is absent, which the
	 * length check catches.
	 */
	public void setJson(String json) {
		if (json == null)
			return;
		try {
			final String url = new JSONObject(json).optString("url");
			if (url.length() == 0)
				return;
			OnClickListener open = new OnClickListener() {
				public void onClick(View v) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			};
			videoView.setOnClickListener(open);
			previewImage.setOnClickListener(open);
		} catch (JSONException e) {
			WSLog.w("Bad expando video data", e);
		}
	}
}
