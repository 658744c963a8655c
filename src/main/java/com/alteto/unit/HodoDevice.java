/*
 * Static helpers that read device data through system services and return "" instead of failing,
 * so callers always get a string. checkPrograme asks the PackageManager whether a package is
 * installed.
 */
package com.alteto.unit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts the pages ask for: an id, the Wi-Fi address and whether an app is installed.
 */
public class HodoDevice {
	/** The phone's IMEI, or the Android id where the phone gives none. */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			ReLog.w("HodoDevice", "getIMEI " + e);
		}
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddress(Context context) {
		try {
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			ReLog.w("HodoDevice", "getMacAddress " + e);
			return "";
		}
	}

	public static boolean checkPrograme(Context context, String pkg) {
		try {
			// Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
