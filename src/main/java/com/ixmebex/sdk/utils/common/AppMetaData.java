/*
 * Looks up one entry in a package's manifest meta-data and returns it as text, converting any
 * stored type with String.valueOf.
 */
package com.ixmebex.sdk.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppMetaData {
	public static String getMetaDataString(Context context, String packageName, String key) {
		String utag = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			// Returns null when the package is not installed (the exception is caught), the app
			// declares no meta-data, or the key is absent.
			Object name = appInfo.metaData != null ? appInfo.metaData.get(key) : null;
			if (name != null) {
				utag = String.valueOf(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return utag;
		}
		return utag;
	}
}
