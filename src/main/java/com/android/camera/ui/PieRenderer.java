/*
 * Keeps three separate pieces of state and draws them in one pass: a focus state machine with its
 * colour and point, a blur circle, and an open flag for the pie. Focus goes from idle to focusing
 * on showStart, to finishing on success or failure, and back to idle when mDisappear runs on the
 * main-thread handler or clear is called. Each change calls update, which asks the overlay to
 * redraw.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.camera.util.CameraUtil;

/**
 * Draws the focus ring at the focus point (white while focusing, green on success, red on
 * failure), the touch-blur circle, and the pie: a ring at the screen centre that a tap outside
 * closes.
 */
public class PieRenderer extends OverlayRenderer implements FocusIndicator {

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;

    /**
     * A finished ring stays this long in its result colour; a timed-out result uses no delay.
     */
    private static final int DISAPPEAR_TIMEOUT = 200; // msec

    public interface PieListener {
        void onPieOpened(int centerX, int centerY);

        void onPieClosed();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFocusRadius;
    private PieListener mListener;

    /**
     * The ring is drawn in every state but idle.
     */
    private int mState = STATE_IDLE;
    private int mFocusColor = Color.WHITE;
    private int mFocusX, mFocusY;
    /**
     * Once set, nothing here clears it, so later layouts keep the chosen point.
     */
    private boolean mFocusPositioned;
    private boolean mBlockFocus;

    private boolean mBlurEnabled;
    private boolean mShowBlur;
    private int mBlurX, mBlurY, mBlurRadius;

    private boolean mOpen;
    private int mCenterX, mCenterY;

    private final Runnable mDisappear = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public PieRenderer(Context context) {
        // Focus ring radius; the open pie is drawn at twice this.
        mFocusRadius = CameraUtil.dpToPixel(36);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(CameraUtil.dpToPixel(2));
        mBlurPaint.setStyle(Paint.Style.STROKE);
        mBlurPaint.setStrokeWidth(CameraUtil.dpToPixel(1));
        mBlurPaint.setColor(0xAAFFFFFF);
    }

    public void setPieListener(PieListener listener) {
        mListener = listener;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Centre in overlay coordinates: a 1080 by 1920 overlay gives (540, 960), where the pie
        // opens.
        mCenterX = (right - left) / 2;
        mCenterY = (bottom - top) / 2;
        // The focus point starts at the centre until a tap places it.
        if (!mFocusPositioned) {
            mFocusX = mCenterX;
            mFocusY = mCenterY;
        }
    }

    // focus

    public int getFocusX() {
        return mFocusX;
    }

    public int getFocusY() {
        return mFocusY;
    }

    public void setFocus(int x, int y) {
        mFocusX = x;
        mFocusY = y;
        mFocusPositioned = true;
        update();
    }

    public void setBlockFocus(boolean blocked) {
        mBlockFocus = blocked;
        // Blocking also removes a ring on screen; while blocked, showStart does nothing, so
        // results are dropped as well, since they need the focusing state.
        if (blocked) {
            clear();
        }
    }

    @Override
    public void showStart() {
        if (mBlockFocus) return;
        // A pending disappearance from an earlier focus is cancelled so it can't erase the new
        // ring.
        mHandler.removeCallbacks(mDisappear);
        mState = STATE_FOCUSING;
        mFocusColor = Color.WHITE;
        update();
    }

    @Override
    public void showSuccess(boolean timeout) {
        finishFocus(Color.GREEN, timeout);
    }

    @Override
    public void showFail(boolean timeout) {
        finishFocus(Color.RED, timeout);
    }

    private void finishFocus(int color, boolean timeout) {
        // A result that arrives when no focus is in progress, such as after clear or while
        // blocked, is dropped.
        if (mState != STATE_FOCUSING) return;
        mState = STATE_FINISHING;
        mFocusColor = color;
        update();
        mHandler.removeCallbacks(mDisappear);
        // A timed-out result removes the ring on the next handler pass; otherwise the ring stays
        // for DISAPPEAR_TIMEOUT.
        mHandler.postDelayed(mDisappear, timeout ? 0 : DISAPPEAR_TIMEOUT);
    }

    @Override
    public void clear() {
        // Only the ring goes; the focus point, the blur circle and the pie are left as they are.
        mHandler.removeCallbacks(mDisappear);
        mState = STATE_IDLE;
        update();
    }

    // blur

    public void enableBlur(boolean enable) {
        mBlurEnabled = enable;
        // Disabling also removes a circle already shown; enabling shows nothing until showBlur is
        // called.
        if (!enable) {
            hideBlur();
        }
    }

    /**
     * Shows the blur circle at (x, y) inside the given preview rect. centerFocus keeps the focus
     * ring in the middle when the camera can't focus on an area.
     */
    public void showBlur(int x, int y, int radius, Rect previewRect, boolean centerFocus) {
        // Ignored entirely while blur is disabled, including the focus point move.
        if (!mBlurEnabled) return;
        mBlurX = x;
        mBlurY = y;
        mBlurRadius = radius;
        mShowBlur = true;
        // For a preview rect from (0, 0) to (1080, 1440) and a tap at (100, 200) with centerFocus,
        // the ring goes to (540, 720) while the blur stays at (100, 200).
        if (centerFocus) {
            setFocus(previewRect.centerX(), previewRect.centerY());
        } else {
            setFocus(x, y);
        }
    }

    public void hideBlur() {
        mShowBlur = false;
        update();
    }

    // pie

    public void showInCenter() {
        // Unlike hide, this does not check the current state, so every call notifies the listener.
        mOpen = true;
        if (mListener != null) {
            mListener.onPieOpened(mCenterX, mCenterY);
        }
        update();
    }

    public boolean showsItems() {
        return mOpen;
    }

    public void hide() {
        // Closing a pie that is already closed changes nothing and sends no onPieClosed.
        if (!mOpen) return;
        mOpen = false;
        if (mListener != null) {
            mListener.onPieClosed();
        }
        update();
    }

    /**
     * While the pie is open, a tap closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the pie is closed, every event goes on to the next stage.
        if (!mOpen) return false;
        // Down and move events are consumed too, so no gesture behind the pie starts; only the up
        // closes it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn in the order blur, ring, pie, so each later shape paints over the earlier ones.
        if (mShowBlur) {
            canvas.drawCircle(mBlurX, mBlurY, mBlurRadius, mBlurPaint);
        }
        if (mState != STATE_IDLE) {
            mFocusPaint.setColor(mFocusColor);
            canvas.drawCircle(mFocusX, mFocusY, mFocusRadius, mFocusPaint);
        }
        if (mOpen) {
            // mFocusPaint is shared, so its colour is reset to white for the pie after the ring
            // may have set green or red.
            mFocusPaint.setColor(Color.WHITE);
            canvas.drawCircle(mCenterX, mCenterY, mFocusRadius * 2, mFocusPaint);
        }
    }
}
