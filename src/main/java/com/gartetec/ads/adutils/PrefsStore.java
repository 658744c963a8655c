/*
 * Wraps the private "wsad" preferences file. put and remove use commit, which writes to disk
 * before returning.
 */
package com.gartetec.ads.adutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values; a missing one reads as "".
 */
public class PrefsStore {
	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		// Every PrefsStore, built from any Context of the app, reads and writes this same file.
		prefs = context.getSharedPreferences("wsad", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
