/*
 * Static helpers that read build details, a device identifier, and Wi-Fi or mobile connection
 * state from Android system services; nothing is cached, so each call queries again.
 */
package com.telmetix.selfie.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telmetix.selfie.util.Extra;

public class OSData {
    public static String getOSVersion() {
        String temp = Build.VERSION.RELEASE;
        // Cuts the release string at its first hyphen, e.g. "7.1.2-xyz" gives "7.1.2"; without a
        // hyphen the string is returned whole.
        int i = temp.indexOf("-");
        if ( i != -1 ) temp = temp.substring(0, i);
        return temp;
    }

    public static String getOSModel() {
        String temp = Build.MODEL;
        // Trims, then removes every space and hyphen: " SM-G930 F " gives "SMG930F".
        if (temp != null) temp = temp.trim().replace(" ", "").replace("-", "");
        return temp;
    }

    public static String getDeviceID(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String temp = telManager.getDeviceId();

        // When Extra.checkNull flags the telephony ID, the Wi-Fi MAC address is used instead, and
        // "" if that is null too.
        if (Extra.checkNull(temp)) {
            WifiManager mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mng.getConnectionInfo();
            temp = info.getMacAddress();

            if (temp == null) {
                temp = "";
            }
        }

        return temp;
    }

    public static boolean checkNetWIFI(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Counts connecting as well as connected; null info, returned when the device lacks this
        // network type, gives false.
        return info != null && info.isConnectedOrConnecting();

    }

    public static boolean checkNet3G(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnectedOrConnecting();
    }
}
