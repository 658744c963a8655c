/*
 * Reads the telephony device ID and strips every non-alphanumeric character. Returns null when
 * none is reported, and an empty string when no TelephonyManager exists or the call throws.
 */
package com.ixmebex.sdk.utils.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {
	public static String getDeviceId(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm != null?tm.getDeviceId():"";
			if(deviceId == null){
				deviceId=null;
			}else{
				deviceId=deviceId.replaceAll("[^\\da-zA-Z]*", "");
			}
			return deviceId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
