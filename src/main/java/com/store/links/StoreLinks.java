/*
 * Static helpers for app store links: each URI builder prefixes a package name and returns null
 * for a null name. isAppInstalled scans every installed application for an exact package match.
 */
package com.store.links;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

final class StoreLinks {
    private static final String GOOGLE_PLAY_PREFIX = "https://play.google.com/store/apps/details?id=";
    private static final String AMAZON_PREFIX = "amzn://apps/android?p=";

    private StoreLinks() {
    }

    static Uri googlePlayUri(String packageName) {
        return packageName == null ? null : Uri.parse(GOOGLE_PLAY_PREFIX + packageName);
    }

    static Uri amazonUri(String packageName) {
        return packageName == null ? null : Uri.parse(AMAZON_PREFIX + packageName);
    }

    static boolean isAppInstalled(Context context, String packageName) {
        for (ApplicationInfo applicationInfo
                : context.getPackageManager().getInstalledApplications(0)) {
            // A null packageName never matches here, so the result is false.
            if (applicationInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
