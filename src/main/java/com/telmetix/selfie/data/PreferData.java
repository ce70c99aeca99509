/*
 * Stores app settings and login state as static getters and setters over one private
 * SharedPreferences file named PREF_NAME. Every method fetches the preferences through
 * App.getInstance(), so the App instance must exist before any call. Setters write with commit,
 * which saves synchronously on the calling thread before returning. Absent keys fall back to fixed
 * defaults: false for the law flag, 1 for version, -1 for the login index, 50 for tempsize and ""
 * for every string.
 */
package com.telmetix.selfie.data;

import android.app.Activity;
import android.content.SharedPreferences;

import com.telmetix.selfie.App;

public class PreferData {
    /**
     * File name shared by every accessor; renaming it leaves earlier saved values unreachable.
     */
    public final static String PREF_NAME = "com.telmetix.selfie";

    public static final String INAPP_SHOW_LAW = "inapp_show_law";

    /**
     * These key strings are what is stored on disk; changing one orphans the value already saved
     * under it.
     */
    public static final String VERSION = "version";
    public static final String LOGINIDX = "loginidx";
    public static final String LOGINID = "loginid";
    public static final String LOGINPW = "loginpw";

    /**
     * These string values are stored raw; this class neither parses nor checks their contents.
     */
    public static final String PAYMENTINFO = "paymentinfo";
    public static final String COMMONINFO = "commoninfo";
    public static final String PACKAGEINFO = "packageinfo";
    public static final String MOVIE = "movie";
    public static final String NOTICEPOPUP = "noticepopup";

    /**
     * One of three int keys, with version and loginidx; read with a default of 50.
     */
    public static final String TEMPSIZE = "tempsize";

    public static final String PUSHID = "pushid";

    /**
     * False until setInappShowLaw runs once; nothing in this class sets it back to false.
     */
    public static boolean getInappShowLaw() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getBoolean(INAPP_SHOW_LAW, false);
    }

    /**
     * Takes no argument and only ever writes true.
     */
    public static void setInappShowLaw() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(INAPP_SHOW_LAW, true);
        editor.commit();
    }

    public static int getVersion() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // A fresh install reads 1 here before any setVersion call.
        return pref.getInt(VERSION, 1);
    }

    public static void setVersion(int value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(VERSION, value);
        editor.commit();
    }

    public static int getLoginIDX() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // -1 means no stored login; NetTask turns a user_idx of "-1" into "0" when it sends pair
        // requests.
        return pref.getInt(LOGINIDX, -1);
    }

    public static void setLoginIDX(int value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LOGINIDX, value);
        editor.commit();
    }

    public static String getLoginID() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Empty string when no ID is stored or after logout.
        return pref.getString(LOGINID, "");
    }

    public static void setLoginID(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOGINID, value);
        editor.commit();
    }

    public static String getLoginPW() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getString(LOGINPW, "");
    }

    public static void setLoginPW(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOGINPW, value);
        editor.commit();
    }

    /**
     * Resets the three login keys through three separate commits, in index, ID, password order;
     * push ID, payment info and the other keys stay untouched.
     */
    public static void logout() {
        setLoginIDX(-1);
        setLoginID("");
        setLoginPW("");
    }

    public static String getPaymentInfo() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getString(PAYMENTINFO, "");
    }

    /**
     * Overwrites any earlier value; a null value makes putString remove the key, so the getter
     * then returns "".
     */
    public static void setPaymentInfo(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PAYMENTINFO, value);
        editor.commit();
    }

    public static String getCommonInfo() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getString(COMMONINFO, "");
    }

    public static void setCommonInfo(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(COMMONINFO, value);
        editor.commit();
    }

    public static String getPackageInfo() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getString(PACKAGEINFO, "");
    }

    public static void setPackageInfo(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PACKAGEINFO, value);
        editor.commit();
    }

    /**
     * Reads "" until setPush stores an ID; logout does not clear it.
     */
    public static String getPush() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return pref.getString(PUSHID, "");
    }

    public static void setPush(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PUSHID, value);
        editor.commit();
    }

    public static String getMovie() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Empty string when no value has been stored.
        return pref.getString(MOVIE, "");
    }

    public static void setMovie(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MOVIE, value);
        editor.commit();
    }

    public static int getTempsize() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Returns 50 when nothing has been stored under tempsize.
        return pref.getInt(TEMPSIZE, 50);
    }

    public static void setTempsize(int value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TEMPSIZE, value);
        editor.commit();
    }

    public static String getNoticePopup() {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // Empty string until setNoticePopup stores a value; logout leaves it unchanged.
        return pref.getString(NOTICEPOPUP, "");
    }

    public static void setNoticePopup(String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(NOTICEPOPUP, value);
        editor.commit();
    }
}
