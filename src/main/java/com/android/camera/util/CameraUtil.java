package com.android.camera.util;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;

import java.util.List;

/**
 * Static helpers of the camera screen: pixel sizes, fades, supported-value checks and the
 * orientation math between the display, the sensor and the preview.
 */
public class CameraUtil {

    private static final int FADE_DURATION = 300; // msec

    /**
     * Uses the system display density, so it works without a Context (views call it from their
     * constructors).
     */
    public static int dpToPixel(int dp) {
        // Rounded to whole pixels: at density 2.625, 24 dp gives 63.
        return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    public static boolean isTablet() {
        // A device counts as a tablet when its shorter side is at least 600 dp.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rectF.round(rect);
        return rect;
    }

    public static void fadeIn(View view) {
        if (view == null) return;

        // Stops a running fade first. A view still fading out keeps its current alpha and fades in
        // from there.
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    public static void fadeOut(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;

        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list means nothing is supported.
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Display rotation in degrees (0, 90, 180 or 270).
     */
    public static int getDisplayRotation(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * The clockwise rotation the preview needs to look upright on the display. A front sensor is
     * mirrored, so its rotation is counted the other way.
     */
    public static int getDisplayOrientation(int displayRotation, Camera.CameraInfo info) {
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor 270 at rotation 0 gives (360 - 270) % 360 = 90.
            result = (info.orientation + displayRotation) % 360;
            result = (360 - result) % 360;
        } else {
            // Back example: sensor 90 at rotation 90 gives 0. Adding 360 keeps the sum from going
            // negative.
            result = (info.orientation - displayRotation + 360) % 360;
        }
        return result;
    }

    /**
     * Rounds a sensor orientation (0..359, or OrientationEventListener.ORIENTATION_UNKNOWN) to the
     * nearest quarter turn, keeping the previous value near the boundaries.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory < 0) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance around the circle: 350 and 10 are 20 apart, not 340.
            dist = Math.min(dist, 360 - dist);
            // The turn must go 5 degrees past halfway, so a phone held near 45 degrees does not
            // flip back and forth. From 0, a reading of 49 keeps 0 and 50 turns to 90.
            changeOrientation = (dist >= 45 + 5);
        }
        if (changeOrientation) {
            // 315 and above wrap to 0: (315 + 45) / 90 * 90 = 360.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Matrix from the camera driver's focus coordinates (-1000..1000) to view coordinates.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        // Mirror before rotating, then scale the 2000-unit range to the view and move the origin
        // to its center. On a 1000 x 2000 view with no mirror or rotation, driver point (1000,
        // 1000) lands at (1000, 2000).
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
}
