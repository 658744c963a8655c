/*
 * Checks the state of shared storage, and reads a JSON value that defaults to empty text.
 */
package com.ixmebex.sdk.utils.common;

import android.os.Environment;

import com.ixmebex.sdk.utils.SdkUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Whether an APK may be downloaded through the download manager and saved to the shared
 * downloads: it needs mounted shared storage that can be written.
 */
public class InstallPermissionChecker {
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isStorageAvailable() {
		File dir = Environment.getExternalStorageDirectory();
		// The checks run in order and stop at the first failure; when the directory is missing,
		// mkdirs may create it as a side effect before canWrite is asked.
		return isExternalStorageAvailable() && dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	public static boolean isPermitted() {
		return isExternalStorageAvailable();
	}

	public static boolean isAllowed() {
		return isExternalStorageAvailable() && isStorageAvailable();
	}

	public static String getJsonValue(JSONObject json, String key) {
		String value = SdkUtils.getJsonString(json, key);
		// A missing key gives empty text, so callers never see null.
		return value == null ? "" : value;
	}
}
