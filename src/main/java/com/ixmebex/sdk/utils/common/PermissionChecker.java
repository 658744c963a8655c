/*
 * Checks that the caller or this app holds every given permission, logging and returning false at
 * the first denied one; an empty list returns true.
 */
package com.ixmebex.sdk.utils.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionChecker {

	public static boolean hasPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				Log.w("Permission Check", "lack of permission: " + permission);
				return false;
			}
		}
		return true;

	}
}
