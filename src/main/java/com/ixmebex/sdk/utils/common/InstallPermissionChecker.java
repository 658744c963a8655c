package com.ixmebex.sdk.utils.common;

import android.os.Environment;
import android.os.StatFs;

import com.ixmebex.sdk.utils.SdkUtils;

import org.json.JSONObject;

/**
 * Whether an APK may be downloaded through the download manager and saved to the shared
 * downloads: it needs mounted shared storage with room for it.
 */
public class InstallPermissionChecker {
	private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isStorageAvailable() {
		try {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return fs.getAvailableBytes() >= MIN_FREE_BYTES;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isPermitted() {
		return isExternalStorageAvailable();
	}

	public static boolean isAllowed() {
		return isExternalStorageAvailable() && isStorageAvailable();
	}

	public static String getJsonValue(JSONObject json, String key) {
		String value = SdkUtils.getJsonString(json, key);
		return value == null ? "" : value;
	}
}
