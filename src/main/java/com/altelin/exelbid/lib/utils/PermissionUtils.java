/*
 * Reports whether this app, or the process calling into it, holds a given permission.
 */
package com.altelin.exelbid.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	public static boolean isPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
