/*
 * Wraps android.util.Log and drops every line, errors included, unless the static debug flag is
 * true; the flag starts false.
 */
package com.alteto.unit;

import android.util.Log;

/**
 * The SDK's log, written only while debug is on.
 */
public class ReLog {
	public static boolean debug = false;

	public static void d(String tag, String msg) {
		if (debug)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (debug)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (debug)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (debug)
			Log.w(tag, msg);
	}
}
