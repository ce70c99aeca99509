/*
 * A lazily created singleton that gates this package's interstitial. init stores a context and
 * runs setup once; later init calls are ignored. showAd starts InterstitialLoader only when the
 * ENABLED constant, the runtime enabled flag and a stored context all allow it. The instance
 * getInstance makes starts with enabled false, so setEnabled(true) is needed before anything
 * shows.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.SharedPreferences;

public class AdManager {

    public static final int VERSION = 2;

    private final static boolean ENABLED = true;
    private boolean enabled = false;

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private static AdManager instance = null;

    private SharedPreferences prefs = null;

    private boolean initialized = false;
    private Context context = null;

    public AdManager() {
        this.initialized = false;
        this.enabled = false;
    }

    public AdManager(Context context) {
    }

    public AdManager(Context context, boolean enabled) {
        this.enabled = enabled;
    }

    public static void init(Context context) {
        // Checked and set on the single shared instance, so repeated init calls keep the first
        // context.
        if (!getInstance().initialized) {
            getInstance().initialized = true;
            getInstance().context = context;
            getInstance().setup();
        }
    }

    private void setup() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public void refresh() {
    }

    /**
     * Shows this package's own interstitial once init has given a context and ads are enabled.
     */
    public void showAd() {
        if (ENABLED && enabled && context != null) {
            InterstitialLoader.start(context);
        }
    }

}
