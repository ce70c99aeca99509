package com.android.camera;

/**
 * Base of the camera's preference items: they read and write the camera's ComboPreferences.
 */
public abstract class CameraPreference {

    private final ComboPreferences mPreferences;

    public interface OnPreferenceChangedListener {
        void onCameraPickerClicked(int cameraId);
    }

    public CameraPreference(ComboPreferences preferences) {
        mPreferences = preferences;
    }

    public ComboPreferences getSharedPreferences() {
        return mPreferences;
    }
}
