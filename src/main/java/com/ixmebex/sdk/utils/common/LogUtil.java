/*
 * Sends SDK messages to the Android log, picking a tag from a name or from an object's class.
 */
package com.ixmebex.sdk.utils.common;

import android.util.Log;

/**
 * The SDK's log; the tag is a name or the object logging, whose class names it. Debug and info
 * lines only while DEBUG is on.
 */
public class LogUtil {
	public static boolean DEBUG = false;
	private static final String TAG = "ixmebex";

	private static String tag(Object tag) {
		if (tag == null)
			return TAG;
		// A String is used as it is; any other object gives its simple class name, so passing this
		// from LocalStorage tags the lines LocalStorage.
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}

	public static void LOG_D(Object tag, Object msg) {
		if (DEBUG)
			Log.d(tag(tag), String.valueOf(msg));
	}

	public static void LOG_I(Object tag, Object msg) {
		if (DEBUG)
			Log.i(tag(tag), String.valueOf(msg));
	}

	public static void LOG_E(Object tag, Object msg) {
		// Errors and warnings are written whatever DEBUG holds.
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void LOG_W(Object tag, Object msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void LOG_D(String msg) {
		LOG_D(TAG, msg);
	}

	public static void LOG_I(String msg) {
		LOG_I(TAG, msg);
	}
}
