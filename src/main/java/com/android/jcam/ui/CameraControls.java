package com.android.jcam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The layer of camera buttons over the preview.
 */
public class CameraControls extends FrameLayout {
    /**
     * -1 means no rotation has been read yet, so the first check only records the rotation and
     * lays nothing out.
     */
    private int mLastRotation = -1;

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * Lays the controls out again when the display turned over by 180 degrees, which brings no
     * configuration change of its own.
     */
    public void checkLayoutFlip() {
        int rotation = getDisplayRotation();
        // Only a change from the last read rotation triggers a new layout; the first call never
        // does.
        if (mLastRotation != -1 && rotation != mLastRotation) {
            requestLayout();
        }
        mLastRotation = rotation;
    }
}
