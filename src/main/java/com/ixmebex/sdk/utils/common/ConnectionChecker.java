/*
 * Asks the connectivity service for the active network and reports online only when one exists and
 * is connected.
 */
package com.ixmebex.sdk.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online; without a context it is taken as offline.
 */
public class ConnectionChecker {
	public static boolean isConnected(Context context) {
		if (context == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
