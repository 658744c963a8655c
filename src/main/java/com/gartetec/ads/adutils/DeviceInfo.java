package com.gartetec.ads.adutils;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.gartetec.utils.LocationTracker;
import com.gartetec.utils.SdCardStorage;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Most getters return "" instead of null when a value is unavailable.
 */
public class DeviceInfo {

	/**
	 * 
	 * Get IP address from first non-localhost interface
	 * @return  address or empty string
	 */
	public String getIpAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					// Returns the first non-loopback IPv4 address in enumeration order and skips
					// IPv6. Any exception yields "".
					if (!addr.isLoopbackAddress()) {
						String selectedIp = addr.getHostAddress().toUpperCase(Locale.getDefault());
						boolean isIPv4 = InetAddressUtils.isIPv4Address(selectedIp);
						if (isIPv4) {
							return selectedIp;
						}
					}
				}
			}
		} catch (Exception ex) {
			WSLog.w(ex);
		}
		return "";
	}

	/**
	 * Get the network operator of the phone.
	 *
	 * Returns empty string if it is unavailable.
	 *
	 * @return the network operator
	 */
	public String getNetworkOperator(Context context) {
		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getNetworkOperator() != null) {
			return manager.getNetworkOperator();
		}
		return "";
	}


	public String getDid(PrefsStore prefsStore) {
		return prefsStore.get("did");
	}

	public String getSdkVersion() {
		// Fixed value, sent as the "ver" parameter.
		return "1.2.3.5";
	}

	public String getCarrierName(Context context) {
		// Carrier name is not collected
		return "";
	}

	/**
	 * Static and created from the first context passed to getLocation. Contexts from later calls
	 * are not used.
	 */
	static private LocationTracker locationTracker;

    /**
     * Get udid from shared preferences at first,
     * if udid is not exists in shared preferences
     * then get it from sd-card .
     * or return empty string if udid is not exists in sd-card too.
     *
     * @param prefsStore  for getting or setting udid in preferences
     * @return  udid or empty string
     */

    public String getUdid(PrefsStore prefsStore) {
        String udid = prefsStore.get("udid");
        // A prefs value wins and is rewritten to the sd-card copy on every call. The sd-card copy
        // is decoded only when prefs are empty, and it is not written back to prefs.
        if (udid != null && udid.length() > 0) {
            String encodeUdid = AdRotator.getInstance().encode(udid);
            SdCardStorage.write("data",
                    "wsdt", encodeUdid);

        } else {
            udid = "";
            String str = SdCardStorage.read("data", "wsdt");
            if (str != null && str.length() > 0) {
                udid = AdRotator.getInstance().decode(str);
            }
        }
        return udid;
    }

	/**
	 * Get instant location or null if location is not accessible
     *
	 * @param context  Application context
	 * @return  Location of get null if location is not accessible
	 */
	public Location getLocation(Context context) {
		if (locationTracker == null) {
			locationTracker = new LocationTracker(context);
		}
		return locationTracker.getLocation();
	}

	public String getConnectionType() {
        // Fixed connection type value
        return "1";
	}

	public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
        return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
	}

}
