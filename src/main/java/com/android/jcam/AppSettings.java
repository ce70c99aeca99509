/*
 * Hosts the preference screen and static readers and writers for each value the camera stores, all
 * in the app's default shared preferences. Each reader brings its own default, so a key never
 * written reads as that default, and each writer commits synchronously. Id lists are stored as
 * comma-joined strings through readIdList and writeIdList, which the new-item lists and the
 * multi-filter divisions share. The hashtag list is stored instead as a Java-serialized,
 * Base64-encoded object, with a revision counter that rises on each write.
 */
package com.android.jcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.jcam.submenu.HashTagManager;
import com.welsatia.s10cam.selfie.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The camera's settings screen, and the static access to every camera setting. The switches of
 * the screen (res/xml/app_settings.xml) and the values the camera keeps for itself share the
 * default SharedPreferences, so the screen writes exactly what the camera reads.
 */
public class AppSettings extends PreferenceActivity {
    private static final String TAG = "AppSettings";

    // keys of the settings screen; the logo switch is read through getBoolean
    private static final String KEY_TOUCH_CAPTURE = "app_pref_settings_touch_capture_key";
    /**
     * Its reader defaults to true, while the other two screen switches default to false.
     */
    private static final String KEY_SHOW_AFTER_CAPTURE = "app_pref_settings_show_after_capture_key";
    private static final String KEY_CLEAR_HIDDEN = "app_pref_settings_clear_hidden_key";

    // keys the camera keeps for itself
    private static final String CLEAR_POSITION_X = "clear_position_x";
    private static final String CLEAR_POSITION_Y = "clear_position_y";
    private static final String EXPOSURE_ENABLED = "exposure_enabled";
    private static final String FILTER = "filter";
    private static final String FAVORITE_SELECTED = "favorite_selected";
    /**
     * A prefix: the filter id is appended, so filter 7 is stored under "filter_value_7".
     */
    private static final String FILTER_VALUE = "filter_value_";
    private static final String NEW_FILTERS = "new_filters";
    private static final String NEW_MASKS = "new_masks";
    private static final String NEW_HASHTAGS = "new_hashtags";
    /**
     * Holds a Base64 string of a serialized list, not readable text.
     */
    private static final String HASHTAG_LIST = "hashtag_list";
    private static final String HASHTAG_REVISION = "hashtag_revision";
    private static final String HASHTAG_SETTING_NEW_INDICATOR = "hashtag_setting_new_indicator_countdown";
    private static final String SHOW_HASHTAG_MESSAGE = "show_hashtag_message_countdown";
    private static final String SHOW_MULTI_CAPTURE_MESSAGE = "show_multi_capture_message_countdown";
    private static final String TIME_STAMP_NEW_INDICATOR = "time_stamp_new_indicator_countdown";
    private static final String LAUNCHER_NEW_INDICATOR = "launcher_new_indicator_countdown";
    private static final String MASK_ID = "mask_id";
    private static final String MASK_FORCE_CHANGE_DREAMLOVER = "mask_force_change_dreamlover";
    private static final String MASK_FORCE_CHANGE_MISSKITTEN = "mask_force_change_misskitten";
    private static final String MULTI_CAPTURE = "multi_capture";
    private static final String MULTI_FILTER = "multi_filter";
    private static final String MULTI_FILTER_SELECTED = "multi_filter_selected";
    private static final String MULTI_CAPTURE_AT_ONCE = "multi_capture_at_once";
    private static final String MULTI_AT_ONCE_NEW_INDICATOR = "multi_at_once_new_indicator";
    /**
     * A prefix: the layout id is appended, so layout 2 uses "multi_filter_division_2".
     */
    private static final String MULTI_FILTER_DIVISION = "multi_filter_division_";
    private static final String LOGO_INDEX = "logo_index";
    private static final String TIME_STAMP_SELECTED = "time_stamp_selected";
    private static final String LAST_CAPTURE_URI = "last_capture_uri";

    // How many times a hint is shown, or a "new" badge stays, before it is gone for good
    private static final int MESSAGE_COUNT_DOWN_DEFAULT = 3;
    private static final int NEW_INDICATOR_COUNT_DOWN_DEFAULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference framework writes these switches into the same default preferences that
        // prefs returns.
        addPreferencesFromResource(R.xml.app_settings);
    }

    private static SharedPreferences prefs(Context context) {
        // Every accessor goes through here, so all the keys live in one preference store.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor edit(Context context) {
        // Each writer chains its puts on one editor so they commit together, as the two
        // clear-position coordinates do.
        return prefs(context).edit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Any missing key reads false.
        return prefs(context).getBoolean(key, false);
    }

    // settings screen

    public static boolean readTouchCapture(Context context) {
        return prefs(context).getBoolean(KEY_TOUCH_CAPTURE, false);
    }

    public static boolean readShowAfterCapture(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_AFTER_CAPTURE, true);
    }

    public static boolean readClearHidden(Context context) {
        return prefs(context).getBoolean(KEY_CLEAR_HIDDEN, false);
    }

    // clear button

    public static PointF readClearPosition(Context context, float defX, float defY) {
        SharedPreferences pref = prefs(context);
        // Both coordinates are written in one commit, so either both are stored or both fall back
        // to the given defaults.
        return new PointF(pref.getFloat(CLEAR_POSITION_X, defX), pref.getFloat(CLEAR_POSITION_Y, defY));
    }

    public static void writeClearPosition(Context context, float x, float y) {
        // commit writes to disk before it returns; every writer below works the same way.
        edit(context).putFloat(CLEAR_POSITION_X, x).putFloat(CLEAR_POSITION_Y, y).commit();
    }

    // exposure

    public static boolean readExposureEnabled(Context context) {
        return prefs(context).getBoolean(EXPOSURE_ENABLED, false);
    }

    public static void writeExposureEnabled(Context context, boolean enabled) {
        edit(context).putBoolean(EXPOSURE_ENABLED, enabled).commit();
    }

    // filter

    public static int readFilter(Context context) {
        return prefs(context).getInt(FILTER, 0);
    }

    public static void writeFilter(Context context, int id) {
        edit(context).putInt(FILTER, id).commit();
    }

    public static boolean readFavoriteSelected(Context context) {
        return prefs(context).getBoolean(FAVORITE_SELECTED, false);
    }

    public static void writeFavoriteSelected(Context context, boolean selected) {
        edit(context).putBoolean(FAVORITE_SELECTED, selected).commit();
    }

    /**
     * The strength of one filter as a fraction 0..1; a filter not set yet is at full strength.
     */
    public static float readFilterValue(Context context, int id) {
        return prefs(context).getFloat(FILTER_VALUE + id, 1.0f);
    }

    public static void writeFilterValue(Context context, int id, float value) {
        edit(context).putFloat(FILTER_VALUE + id, value).commit();
    }

    // new-item ids

    public static ArrayList<Integer> readNewFilters(Context context) {
        // Null when never written, which callers can tell apart from an empty list that was
        // written.
        return readIdList(context, NEW_FILTERS);
    }

    public static void writeNewFilters(Context context, ArrayList<Integer> ids) {
        writeIdList(context, NEW_FILTERS, ids);
    }

    public static ArrayList<Integer> readNewMasks(Context context) {
        return readIdList(context, NEW_MASKS);
    }

    public static void writeNewMasks(Context context, ArrayList<Integer> ids) {
        writeIdList(context, NEW_MASKS, ids);
    }

    public static ArrayList<Integer> readNewHashtags(Context context) {
        return readIdList(context, NEW_HASHTAGS);
    }

    public static void writeNewHashtags(Context context, ArrayList<Integer> ids) {
        writeIdList(context, NEW_HASHTAGS, ids);
    }

    /**
     * Ids are kept as "1,2,3". Nothing stored reads as null.
     */
    public static ArrayList<Integer> readIdList(Context context, String key) {
        String value = prefs(context).getString(key, null);
        if (value == null) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // An empty stored string splits into one empty piece, which the length check drops, so a
        // written empty list reads back empty; "4,9" gives 4 and 9.
        for (String id : value.split(",")) {
            if (id.length() > 0) {
                // A piece that is not a number throws NumberFormatException out of this method.
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * A null list removes the key.
     */
    public static void writeIdList(Context context, String key, ArrayList<Integer> ids) {
        if (ids == null) {
            // The next read then returns null again.
            edit(context).remove(key).commit();
            return;
        }
        StringBuilder value = new StringBuilder();
        for (Integer id : ids) {
            // A comma goes before every id but the first, so [4, 9] becomes "4,9" and an empty
            // list is stored as "".
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(id);
        }
        edit(context).putString(key, value.toString()).commit();
    }

    // hashtags

    /**
     * Never null: the first read stores the default list.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<HashTagManager.HashTag> readHashTagList(Context context) {
        String value = prefs(context).getString(HASHTAG_LIST, null);
        if (value == null) {
            HashTagManager.storeDefaultList(context);
            // Read a second time, so the default list arrives in the same serialized form as a
            // stored one.
            value = prefs(context).getString(HASHTAG_LIST, null);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            // An unchecked cast: the key is expected to hold the list type that writeHashTagList
            // writes.
            return (ArrayList<HashTagManager.HashTag>) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "readHashTagList, stored list is unreadable", e);
            return new ArrayList<HashTagManager.HashTag>();
        }
    }

    /**
     * Each write raises the revision, which tells the mask menu to rebuild its hashtag items.
     */
    public static void writeHashTagList(Context context, ArrayList<HashTagManager.HashTag> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            // Closing flushes the object stream's buffer into the bytes before they are encoded.
            out.close();
            // The list and the raised revision share one commit, so a reader never sees a new list
            // with the old revision; revision 4 becomes 5.
            edit(context).putString(HASHTAG_LIST, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                    .putLong(HASHTAG_REVISION, readHashTagRevision(context) + 1).commit();
        } catch (Exception e) {
            // On failure neither the list nor the revision changes.
            Log.e(TAG, "writeHashTagList failed", e);
        }
    }

    public static long readHashTagRevision(Context context) {
        // 0 until the first hashtag list is written.
        return prefs(context).getLong(HASHTAG_REVISION, 0);
    }

    // count downs of hints and "new" badges

    public static int readHashtagSettingNewIndicatorCountDown(Context context) {
        // Each countdown reads its default until a count is written for it; a written 0 stays
        // stored as 0 and does not fall back to the default.
        return prefs(context).getInt(HASHTAG_SETTING_NEW_INDICATOR, NEW_INDICATOR_COUNT_DOWN_DEFAULT);
    }

    public static void writeHashtagSettingNewIndicatorCountDown(Context context, int count) {
        edit(context).putInt(HASHTAG_SETTING_NEW_INDICATOR, count).commit();
    }

    public static int readShowHashtagMessageCountDown(Context context) {
        return prefs(context).getInt(SHOW_HASHTAG_MESSAGE, MESSAGE_COUNT_DOWN_DEFAULT);
    }

    public static void writeShowHashtagMessageCountDown(Context context, int count) {
        edit(context).putInt(SHOW_HASHTAG_MESSAGE, count).commit();
    }

    public static int readShowMultiCaptureMessageCountDown(Context context) {
        return prefs(context).getInt(SHOW_MULTI_CAPTURE_MESSAGE, MESSAGE_COUNT_DOWN_DEFAULT);
    }

    public static void writeShowMultiCaptureMessageCountDown(Context context, int count) {
        edit(context).putInt(SHOW_MULTI_CAPTURE_MESSAGE, count).commit();
    }

    public static int readTimeStampNewIndicatorCountDown(Context context) {
        return prefs(context).getInt(TIME_STAMP_NEW_INDICATOR, NEW_INDICATOR_COUNT_DOWN_DEFAULT);
    }

    public static void writeTimeStampNewIndicatorCountDown(Context context, int count) {
        edit(context).putInt(TIME_STAMP_NEW_INDICATOR, count).commit();
    }

    public static int readLauncherNewIndicatorCountDown(Context context) {
        return prefs(context).getInt(LAUNCHER_NEW_INDICATOR, NEW_INDICATOR_COUNT_DOWN_DEFAULT);
    }

    public static void writeLauncherNewIndicatorCountDown(Context context, int count) {
        edit(context).putInt(LAUNCHER_NEW_INDICATOR, count).commit();
    }

    // mask

    public static int readMaskId(Context context) {
        return prefs(context).getInt(MASK_ID, 0);
    }

    public static void writeMaskId(Context context, int id) {
        edit(context).putInt(MASK_ID, id).commit();
    }

    public static boolean readMaskForceChangeDreamlover(Context context) {
        // Both force-change flags start true and stay true until false is written.
        return prefs(context).getBoolean(MASK_FORCE_CHANGE_DREAMLOVER, true);
    }

    public static void writeMaskForceChangeDreamlover(Context context, boolean value) {
        edit(context).putBoolean(MASK_FORCE_CHANGE_DREAMLOVER, value).commit();
    }

    public static boolean readMaskForceChangeMisskitten(Context context) {
        return prefs(context).getBoolean(MASK_FORCE_CHANGE_MISSKITTEN, true);
    }

    public static void writeMaskForceChangeMisskitten(Context context, boolean value) {
        edit(context).putBoolean(MASK_FORCE_CHANGE_MISSKITTEN, value).commit();
    }

    // screen layout: MultiCapture and MultiFilter are indices into the menu arrays

    public static int readMultiCapture(Context context) {
        return prefs(context).getInt(MULTI_CAPTURE, 0);
    }

    public static void writeMultiCapture(Context context, int index) {
        edit(context).putInt(MULTI_CAPTURE, index).commit();
    }

    public static int readMultiFilter(Context context) {
        return prefs(context).getInt(MULTI_FILTER, 0);
    }

    public static void writeMultiFilter(Context context, int index) {
        edit(context).putInt(MULTI_FILTER, index).commit();
    }

    public static boolean readMultiFilterSelected(Context context) {
        return prefs(context).getBoolean(MULTI_FILTER_SELECTED, false);
    }

    public static void writeMultiFilterSelected(Context context, boolean selected) {
        edit(context).putBoolean(MULTI_FILTER_SELECTED, selected).commit();
    }

    public static boolean readMultiCaptureAtOnce(Context context) {
        return prefs(context).getBoolean(MULTI_CAPTURE_AT_ONCE, false);
    }

    public static void writeMultiCaptureAtOnce(Context context, boolean atOnce) {
        edit(context).putBoolean(MULTI_CAPTURE_AT_ONCE, atOnce).commit();
    }

    public static boolean readMultiAtOnceNewIndicator(Context context) {
        // Starts true and stays true until false is written.
        return prefs(context).getBoolean(MULTI_AT_ONCE_NEW_INDICATOR, true);
    }

    public static void writeMultiAtOnceNewIndicator(Context context, boolean show) {
        edit(context).putBoolean(MULTI_AT_ONCE_NEW_INDICATOR, show).commit();
    }

    /**
     * The filter ids of the divisions of one multi-filter layout, or the defaults when the
     * layout was never changed.
     */
    public static int[] readMultiFilterDivision(Context context, int layoutId, int[] defaults) {
        ArrayList<Integer> ids = readIdList(context, MULTI_FILTER_DIVISION + layoutId);
        if (ids == null) {
            // Returns the caller's own defaults array, not a copy.
            return defaults;
        }
        // The length follows what was stored, which need not match the length of the defaults.
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static void writeMultiFilterDivision(Context context, int layoutId, int[] filterIds) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Boxes each id for writeIdList, so {3, 0, 8} is stored as "3,0,8".
        for (int id : filterIds) {
            ids.add(id);
        }
        writeIdList(context, MULTI_FILTER_DIVISION + layoutId, ids);
    }

    // logo: an index into LogoMenu.ITEMS

    public static int readLogoIndex(Context context) {
        return prefs(context).getInt(LOGO_INDEX, 0);
    }

    public static void writeLogoIndex(Context context, int index) {
        edit(context).putInt(LOGO_INDEX, index).commit();
    }

    // time stamp: one-based position, 0 is none

    public static int readTimeStampSelected(Context context) {
        return prefs(context).getInt(TIME_STAMP_SELECTED, 0);
    }

    public static void writeTimeStampSelected(Context context, int position) {
        edit(context).putInt(TIME_STAMP_SELECTED, position).commit();
    }

    // last capture

    public static Uri readLastCaptureUri(Context context) {
        String uri = prefs(context).getString(LAST_CAPTURE_URI, null);
        // Stored as the uri's string form and parsed back; a missing key reads null.
        return uri == null ? null : Uri.parse(uri);
    }

    public static void writeLastCaptureUri(Context context, Uri uri) {
        // A null uri removes the key, so the next read returns null again.
        if (uri == null) {
            edit(context).remove(LAST_CAPTURE_URI).commit();
        } else {
            edit(context).putString(LAST_CAPTURE_URI, uri.toString()).commit();
        }
    }

    /**
     * Puts the filter, mask and screen layout choices back to their defaults. The controllers
     * read them again in their initialize().
     */
    public static void resetCameraControls(Context context) {
        // All removals go into one commit, after which these readers return their defaults, such
        // as 0 from readFilter and readMaskId; the screen switches, filter strengths, hashtags,
        // logo and time stamp stay as they are.
        edit(context).remove(FILTER).remove(FAVORITE_SELECTED).remove(MASK_ID)
                .remove(MULTI_CAPTURE).remove(MULTI_FILTER).remove(MULTI_FILTER_SELECTED)
                .remove(MULTI_CAPTURE_AT_ONCE).commit();
    }
}
