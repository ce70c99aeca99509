/*
 * Watches the default display through DisplayManager and calls its own listener only when the
 * rotation jumps by a half turn, keeping the last seen rotation in mRotation.
 * setDisplayChangeListener must come first: it drops any earlier registration, samples the current
 * rotation and registers on the main looper. removeDisplayChangeListener undoes that registration.
 */
package com.android.camera.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.FrameLayout;

/**
 * Root of the camera screen. Reports a turn of the display by 180 degrees, which flips the
 * screen without a configuration change.
 */
public class CameraRootView extends FrameLayout {

    public interface MyDisplayListener {
        void onDisplayChanged();
    }

    private MyDisplayListener mDisplayListener;
    private DisplayManager.DisplayListener mSystemDisplayListener;
    private int mRotation;

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayChangeListener(MyDisplayListener listener) {
        removeDisplayChangeListener();
        mDisplayListener = listener;
        final DisplayManager dm =
                (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        // Baseline for the first comparison, taken at registration so the first callback compares
        // against the real rotation.
        mRotation = dm.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        mSystemDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                Display display = dm.getDisplay(displayId);
                // Events for other displays, or for a display that can no longer be fetched, are
                // ignored.
                if (display == null || displayId != Display.DEFAULT_DISPLAY) return;
                // Rotation values run from 0 to 3, and adding 4 keeps the difference non-negative:
                // from 3 to 1 gives (1 - 3 + 4) % 4 = 2, a flip; from 3 to 0 gives 1, a quarter
                // turn, which is ignored.
                int rotation = display.getRotation();
                // Only a half turn (rotation values two apart) flips the screen in place.
                if ((rotation - mRotation + 4) % 4 == 2 && mDisplayListener != null) {
                    mDisplayListener.onDisplayChanged();
                }
                // Updated on every change, flip or not, so each comparison is against the latest
                // rotation.
                mRotation = rotation;
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
        dm.registerDisplayListener(mSystemDisplayListener, new Handler(Looper.getMainLooper()));
    }

    public void removeDisplayChangeListener() {
        if (mSystemDisplayListener != null) {
            DisplayManager dm =
                    (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
            dm.unregisterDisplayListener(mSystemDisplayListener);
            mSystemDisplayListener = null;
        }
        // Cleared even when nothing was registered, so repeated calls are harmless.
        mDisplayListener = null;
    }
}
