/*
 * Tells whether the device runs API level 23 (Android M) or later.
 */
package com.android.camera.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class ApiHelper {

    public static boolean isMOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
