/*
 * Maps a pinch onto a zoom index from 0 to the maximum given to setZoomMax, and draws the current
 * ratio in the middle of the overlay while the pinch lasts. Call setZoomMax before setZoom,
 * because setZoom turns the index into the 0..1 fraction that onScale then moves by the change in
 * finger span. Each new index goes to the listener, and setZoomValue stores the ratio that onDraw
 * prints.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

import com.android.camera.util.CameraUtil;

/**
 * Pinch zoom: turns the scale gesture into a zoom index between 0 and the camera's maximum and
 * shows the zoom ratio while pinching.
 */
public class ZoomRenderer extends OverlayRenderer
        implements ScaleGestureDetector.OnScaleGestureListener {

    public interface OnZoomChangedListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoomValueChanged(int index);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnZoomChangedListener mListener;
    private int mZoomMax;
    private int mZoom;
    /**
     * Zoom position as a share of mZoomMax; it is a float so that small span changes add up
     * between index steps.
     */
    private float mZoomFraction;
    private int mZoomRatio = 100;
    private boolean mScaling;

    public ZoomRenderer(Context context) {
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(CameraUtil.dpToPixel(24));
        mTextPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public void setZoomMax(int zoomMaxIndex) {
        mZoomMax = zoomMaxIndex;
    }

    public void setZoom(int index) {
        mZoom = index;
        // A maximum of 0 (not set yet) gives a fraction of 0 instead of dividing by zero; index 15
        // of 30 gives 0.5.
        mZoomFraction = mZoomMax > 0 ? (float) index / mZoomMax : 0f;
    }

    /**
     * The ratio in hundredths, as Camera.Parameters.getZoomRatios gives it (150 = 1.5x).
     */
    public void setZoomValue(int ratio) {
        mZoomRatio = ratio;
        update();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        if (mListener != null) {
            mListener.onZoomStart();
        }
        update();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A full pinch across the screen width covers the whole zoom range.
        float span = Math.max(getWidth(), 1);
        // Spreading the fingers by 270 px on a 1080 px wide overlay adds 0.25, which moves the
        // index by 10 when mZoomMax is 40.
        float delta = (detector.getCurrentSpan() - detector.getPreviousSpan()) / span;
        mZoomFraction = Math.max(0f, Math.min(1f, mZoomFraction + delta));
        // Rounds to the nearest index, and the listener hears only real index changes, so many
        // small onScale calls can add up to one callback.
        int index = Math.round(mZoomFraction * mZoomMax);
        if (index != mZoom) {
            mZoom = index;
            if (mListener != null) {
                mListener.onZoomValueChanged(index);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
        if (mListener != null) {
            mListener.onZoomEnd();
        }
        update();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mScaling) {
            // Prints the whole and tenths digits only: 150 shows x1.5, and 235 shows x2.3 because
            // the hundredths are dropped, not rounded.
            String text = String.format("x%d.%d", mZoomRatio / 100, mZoomRatio / 10 % 10);
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, mTextPaint);
        }
    }
}
