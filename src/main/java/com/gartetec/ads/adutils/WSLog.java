/*
 * Every line goes to android.util.Log under the "WSAd" tag. v and d write only while
 * AdConfig.isDebugEnabled is true; e and w always write.
 */
package com.gartetec.ads.adutils;

import android.util.Log;

import com.gartetec.ads.AdConfig;

/**
 * The WS ad log; verbose and debug lines only while debugging.
 */
public class WSLog {
	private static final String TAG = "WSAd";

	public static void v(String msg) {
		if (AdConfig.isDebugEnabled())
			Log.v(TAG, msg);
	}

	public static void d(String msg) {
		if (AdConfig.isDebugEnabled())
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable t) {
		Log.w(TAG, msg, t);
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}
}
