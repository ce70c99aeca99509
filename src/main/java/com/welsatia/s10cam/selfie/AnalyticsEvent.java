/*
 * Holds fixed category names for analytics events and builds a cached label from the device's
 * system language and country. The label is built by init, or lazily on the first getLabelText
 * call that has a non-null context. Once built, it is reused for every later call whatever context
 * is passed.
 */
package com.welsatia.s10cam.selfie;

import android.content.Context;
import android.util.Log;

import com.android.jcam.util.AppUtil;

public class AnalyticsEvent {

    public static final String CATEGORY_MASK = "Mask";
    public static final String CATEGORY_TIMESTAMP = "TimeStamp";

    public static final String CATEGORY_BANNER_SHOW = "AD Banner: show";
    public static final String CATEGORY_BANNER_CLICKED = "AD Banner: clicked";
    public static final String CATEGORY_BANNER_ERROR = "AD Banner: error";

    public static final String CATEGORY_GALLERY_BANNER_SHOW = "AD Gallery Banner: show";
    public static final String CATEGORY_GALLERY_BANNER_CLICKED = "AD Gallery Banner: clicked";
    public static final String CATEGORY_GALLERY_BANNER_ERROR = "AD Gallery Banner: error";

    public static final String CATEGORY_SETTING_BANNER_SHOW = "AD Setting Banner: show";
    public static final String CATEGORY_SETTING_BANNER_CLICKED = "AD Setting Banner: clicked";
    public static final String CATEGORY_SETTING_BANNER_ERROR = "AD Setting Banner: error";

    public static final String CATEGORY_TIMESTAMP_BANNER_SHOW = "AD TimeStamp Banner: show";
    public static final String CATEGORY_TIMESTAMP_BANNER_CLICKED = "AD TimeStamp Banner: clicked";
    public static final String CATEGORY_TIMESTAMP_BANNER_ERROR = "AD TimeStamp Banner: error";

    public static final String CATEGORY_EXIT_DIALOG_SHOW = "AD Exit: show";
    public static final String CATEGORY_EXIT_DIALOG_CLICKED = "AD Exit: clicked";

    public static final String BLANK_STRING = "[blank]";

    /**
     * Stays null if it was built from a null context, so a later call retries.
     */
    private static String mLabel = null;

    public static void init(Context ctx){
        mLabel = makeLabel(ctx);
    }

    /**
     * Example: a first call with a null context makes makeLabel log and return null, so "no
     * context" is returned and the next call tries again.
     */
    public static String getLabelText(Context context) {

        if (mLabel != null) {
            return mLabel;
        }

        mLabel = makeLabel(context);

        if (mLabel != null) {
            return mLabel;
        }

        return "no context";
    }

    /**
     * Builds "lang:" plus the language and ", code:" plus the country, both from AppUtil. Returns
     * null for a null context.
     */
    private static String makeLabel(Context context) {
        String label = null;

        if (context != null) {
            String lang = AppUtil.getSystemLanguage(context);
            String code = AppUtil.getCountryIso(context);
            label = "lang:" + lang + ", code:" +code;
        } else {
            Log.e("AnalyticsEvent", "makeLabel, context is null");
        }
        return label;
    }
}
