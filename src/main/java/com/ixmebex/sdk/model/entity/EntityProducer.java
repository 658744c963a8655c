/*
 * Builds the request entities from the device's state, reading the context that InitController
 * holds. With no context, only the fields that need none are set. For an ad those are its
 * placement key, location and IPv4 address, and for the client info its OS version and model.
 */
package com.ixmebex.sdk.model.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixmebex.sdk.controller.InitController;
import com.ixmebex.sdk.utils.lbs.LbsThread;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Makes the entities of the requests, with what they tell about the device: its network, place,
 * address and screen.
 */
public class EntityProducer {
	public static Ad produceAd(String placementKey) {
		Ad ad = new Ad();
		Context context = InitController.getInstance().getContext();
		ad.adId = placementKey;
		ad.location = LbsThread.location;
		ad.ip = ipAddress();
		if (context != null) {
			// The operator string is the country code's three digits followed by the network code,
			// so a five-digit value such as 12345 gives country 123 and network 45. A shorter or
			// missing value leaves both unset.
			String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
			if (operator != null && operator.length() >= 5) {
				ad.countryCode = operator.substring(0, 3);
				ad.networkOperate = operator.substring(3);
			}
			ad.netType = netType(context);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			ad.metrix = dm.widthPixels + "x" + dm.heightPixels;
		}
		return ad;
	}

	public static ClientInfo produceClientInfo() {
		ClientInfo info = new ClientInfo();
		Context context = InitController.getInstance().getContext();
		info.osVersion = Build.VERSION.RELEASE;
		info.model = Build.MODEL;
		if (context != null) {
			info.packageName = context.getPackageName();
			info.netType = netType(context);
		}
		return info;
	}

	public static Event produceEvent() {
		return new Event();
	}

	/**
	 * Null when no network is active or it is not connected; any connected type other than Wi-Fi
	 * reports as mobile.
	 */
	private static String netType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * Takes the first non-loopback IPv4 address in the order the interfaces are listed, or null
	 * when there is none or the lookup throws.
	 */
	private static String ipAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
					if (!a.isLoopbackAddress() && a instanceof Inet4Address)
						return a.getHostAddress();
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
