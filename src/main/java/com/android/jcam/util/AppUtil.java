/*
 * Reads the device's language and country, taking the country from telephony first and the
 * configuration locale last.
 */
package com.android.jcam.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Language and country of the device.
 */
public class AppUtil {

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isKorean(Context context) {
        return "ko".equals(getSystemLanguage(context));
    }

    public static String getSystemLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * The SIM's country, else the network's, else the locale's; lower case.
     */
    public static String getCountryIso(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            // An empty string, not only null, falls through to the next source.
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = getLocale(context).getCountry();
        }
        // Lower-cased with the US locale so the result does not depend on the device's own case
        // rules.
        return iso.toLowerCase(Locale.US);
    }
}
