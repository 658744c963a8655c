/*
 * One shared instance holds a volatile paused flag that any thread reads fresh, plus the link
 * handling. prepareParams unpacks a link's encoded "wsinfo" field; handleParams then turns the
 * fields into WSAdActivity extras and opens the ad. Encoding is URL-safe Base64 of UTF-8 text
 * without line breaks, so encode and decode reverse each other.
 */
package com.gartetec.ads.adutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.gartetec.ads.activities.WSAdActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Opens the ads that a banner's links name, and keeps the banners from refreshing while one shows.
 * Ad data travels encoded: the requests, the records, and the "wsinfo" field of the links.
 */
public class AdRotator {
	private static final AdRotator instance = new AdRotator();
	private static final List<String> INT_EXTRAS = Arrays.asList("mode", "duration", "position");
	private static final List<String> BOOLEAN_EXTRAS = Arrays.asList("transparent", "toolbar", "close_button");
	private volatile boolean paused = false;

	public static AdRotator getInstance() {
		return instance;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public String encode(String plain) {
		return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	public String decode(String encoded) {
		return new String(Base64.decode(encoded, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
	}

	/** Replaces a link's "wsinfo" field by the fields it encodes. */
	public void prepareParams(List<NameValuePair> params) {
		for (int i = 0; i < params.size(); i++) {
			if ("wsinfo".equals(params.get(i).getName())) {
				String fields = decode(params.remove(i).getValue());
				// Example: [a, wsinfo, b], with wsinfo decoding to "x=1&y=2", becomes [a, x, y,
				// b]. Only the first wsinfo is unpacked.
				params.addAll(i, URLEncodedUtils.parse(fields, StandardCharsets.UTF_8));
				return;
			}
		}
	}

	/**
	 * A link that names a "display" opens that ad in WSAdActivity, on the channel of the banner it
	 * came from; an interstitial once its page has loaded. Returns whether the link was such one.
	 */
	public boolean handleParams(final Context context, View parent, int channel, List<NameValuePair> params,
			boolean isClicker, Object unused) {
		Bundle extras = new Bundle();
		for (NameValuePair p : params) {
			// mode, duration and position must be integers, or parseInt throws. transparent,
			// toolbar and close_button are true only for "true" in any letter case. Every other
			// field stays a string.
			if (INT_EXTRAS.contains(p.getName()))
				extras.putInt(p.getName(), Integer.parseInt(p.getValue()));
			else if (BOOLEAN_EXTRAS.contains(p.getName()))
				extras.putBoolean(p.getName(), Boolean.parseBoolean(p.getValue()));
			else
				extras.putString(p.getName(), p.getValue());
		}
		// With no display field, nothing is opened and the caller gets false.
		if (!extras.containsKey("display"))
			return false;
		// The channel goes in under hash_code and replaces any link field of that name.
		extras.putInt("hash_code", channel);
		final Intent intent = new Intent(context, WSAdActivity.class).putExtras(extras);
		if ("interstitial".equals(extras.getString("display"))) {
			// The close listener is set before showAd, so WSAdActivity opens only when the manager
			// calls onClose.
			InterstitialAdManager.getInstance().setCloseListener(new InterstitialAdManager.CloseListener() {
				public void onClose() {
					// it acts once: a later page of the same web view opens nothing
					InterstitialAdManager.getInstance().setCloseListener(null);
					context.startActivity(intent);
				}
			});
			InterstitialAdManager.getInstance().showAd(context, channel, extras);
		} else {
			context.startActivity(intent);
		}
		return true;
	}
}
