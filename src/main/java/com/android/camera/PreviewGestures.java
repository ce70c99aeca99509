/*
 * Routes each touch through an ordered chain: nothing is taken while disabled, then the pie and
 * then the time stamp may consume it, then a pinch feeds the scale detector, and whatever remains
 * reaches a gesture detector whose callbacks pass show-press, taps and flings on to the listeners.
 * mZooming carries state across calls: once a scale starts, it swallows every event until that
 * gesture ends, so a pinch never also counts as a tap or fling.
 */
package com.android.camera;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.android.camera.ui.PieRenderer;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.jcam.ui.TimeStampRenderer;

/**
 * Turns touches on the preview into camera actions. The open pie and the time stamp (which can be
 * dragged) take the touch first; then a pinch zooms, a tap focuses and a fling changes the filter
 * or the camera.
 */
public class PreviewGestures {

    public interface SingleTapListener {
        void onSingleTapUp(View v, int x, int y);

        void onShowPress(View v, int x, int y);
    }

    public interface FlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private final SingleTapListener mTapListener;
    private final FlingListener mFlingListener;
    private final ZoomRenderer mZoom;
    private final PieRenderer mPie;
    private final TimeStampRenderer mTimeStamp;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private RenderOverlay mOverlay;
    private boolean mEnabled = true;
    private boolean mZoomEnabled;
    private boolean mZooming;

    public PreviewGestures(CameraActivity activity, Handler handler, SingleTapListener tapListener,
                           FlingListener flingListener, ZoomRenderer zoom, PieRenderer pie,
                           TimeStampRenderer timeStamp) {
        mTapListener = tapListener;
        mFlingListener = flingListener;
        mZoom = zoom;
        mPie = pie;
        mTimeStamp = timeStamp;
        // The zoom renderer is the scale listener, so pinch steps go straight to it and not
        // through this class.
        mScaleDetector = new ScaleGestureDetector(activity, zoom);
        mGestureDetector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onShowPress(MotionEvent e) {
                        // Listeners get a null view and the coordinates truncated to whole pixels.
                        mTapListener.onShowPress(null, (int) e.getX(), (int) e.getY());
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        mTapListener.onSingleTapUp(null, (int) e.getX(), (int) e.getY());
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        // A fling without a start event is reported as unhandled and is not passed
                        // on.
                        return e1 != null && mFlingListener.onFling(e1, e2, velocityX, velocityY);
                    }
                }, handler);
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setZoomEnabled(boolean enable) {
        mZoomEnabled = enable;
    }

    /**
     * Returns false only while disabled, which lets the overlay hand the event to its children; in
     * every other case the event is consumed, whichever stage handles it.
     */
    public boolean dispatchTouch(MotionEvent m) {
        if (!mEnabled) {
            return false;
        }
        if (mPie != null && mPie.onTouchEvent(m)) {
            return true;
        }
        if (mTimeStamp != null && mTimeStamp.onTouchEvent(m)) {
            return true;
        }
        // The scale detector sees events only while zoom is enabled and a zoom renderer exists;
        // mZooming, once set, stays set until an up or cancel even if zoom is disabled mid-pinch.
        if (mZoomEnabled && mZoom != null) {
            mScaleDetector.onTouchEvent(m);
            if (mScaleDetector.isInProgress()) {
                mZooming = true;
            }
        }
        if (mZooming) {
            // The taps and flings of a pinch are dropped until all fingers are up.
            int action = m.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mZooming = false;
            }
            return true;
        }
        // Reached only when no pinch is active, so taps and flings come from plain one-finger
        // sequences.
        mGestureDetector.onTouchEvent(m);
        return true;
    }
}
