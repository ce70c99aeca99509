package com.android.camera;

import android.content.SharedPreferences;

/**
 * Keys of the camera preferences and the typed reads and writes over ComboPreferences. The keys
 * are the ones PhotoUI reads directly.
 */
public class CameraSettings {

    public static final String KEY_CAMERA_ID = "pref_camera_id_key";
    public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";
    public static final String KEY_TIMER = "pref_camera_timer_key";
    public static final String KEY_FLASH_MODE = "pref_camera_video_flashmode_key";
    public static final String KEY_BEAUTY_ENABLE = "pref_camera_beauty_enable_key";
    public static final String KEY_BEAUTY_VALUE = "pref_camera_beauty_value_key";
    public static final String KEY_LOMO = "pref_camera_lomo_key";
    public static final String KEY_BLUR = "pref_camera_blur_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    public static int readPreferredCameraId(SharedPreferences pref, int defaultId) {
        return pref.getInt(KEY_CAMERA_ID, defaultId);
    }

    public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
        pref.edit().putInt(KEY_CAMERA_ID, cameraId).apply();
    }

    public static int readLomo(ComboPreferences pref) {
        return pref.getInt(KEY_LOMO, 0);
    }

    public static void writeLomo(ComboPreferences pref, int lomoIndex) {
        pref.edit().putInt(KEY_LOMO, lomoIndex).apply();
    }

    public static void writeBeautyEnable(ComboPreferences pref, boolean enable) {
        pref.edit().putBoolean(KEY_BEAUTY_ENABLE, enable).apply();
    }

    public static void writeBeautyValue(ComboPreferences pref, float value) {
        pref.edit().putFloat(KEY_BEAUTY_VALUE, value).apply();
    }

    public static void writeBlur(ComboPreferences pref, boolean enable) {
        pref.edit().putBoolean(KEY_BLUR, enable).apply();
    }

    public static int readExposure(ComboPreferences pref) {
        return pref.getInt(KEY_EXPOSURE, 0);
    }

    public static void writeExposure(ComboPreferences pref, int value) {
        pref.edit().putInt(KEY_EXPOSURE, value).apply();
    }
}
