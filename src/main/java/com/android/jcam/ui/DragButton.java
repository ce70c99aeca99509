/*
 * Turns each touch sequence on the button into either a drag or a click. A drag moves the view by
 * the finger's total screen offset from where the touch began and tells the listener when the
 * finger lifts. A click goes through performClick to the listener. Down records the start, move
 * decides and moves, and up or cancel ends the sequence; every event is consumed.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A button that can also be dragged around inside a boundary. A touch that moves further than
 * the touch slop is a drag; any other touch is a click.
 */
public class DragButton extends ImageView {

    public interface OnDragButtonListener {
        void onDragFinished(View v);

        void onClick(View v);
    }

    private OnDragButtonListener mListener;
    private Rect mBoundary;
    private final int mTouchSlop;
    private boolean mDragging;
    private float mDownRawX, mDownRawY;
    private float mDownX, mDownY;

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragButtonListener(OnDragButtonListener listener) {
        mListener = listener;
    }

    /**
     * The button stays inside these parent coordinates while dragged.
     */
    public void setBoundary(int left, int top, int right, int bottom) {
        mBoundary = new Rect(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                // Raw screen coordinates are used because the view itself moves during the drag,
                // so view-relative coordinates would shift under the finger.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                // Each move adds the whole offset since down to this start position rather than
                // stepping from the last position.
                mDownX = getX();
                mDownY = getY();
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once past the slop, the touch stays a drag until up or cancel; e.g. slop 16 and
                // an offset of (10, 12) gives about 15.6, so it is still a possible click.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    moveTo(mDownX + dx, mDownY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mDragging) {
                    mDragging = false;
                    if (mListener != null) {
                        mListener.onDragFinished(this);
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends a drag without onDragFinished and never clicks.
                setPressed(false);
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x, float y) {
        if (mBoundary != null) {
            // Keeps the right edge at or before the boundary's right; if the view is wider than
            // the boundary, max wins and the left edge sits on boundary.left.
            x = Math.max(mBoundary.left, Math.min(x, mBoundary.right - getWidth()));
            y = Math.max(mBoundary.top, Math.min(y, mBoundary.bottom - getHeight()));
        }
        setX(x);
        setY(y);
    }

    @Override
    public boolean performClick() {
        // The listener's onClick runs after any ordinary click listener, and makes the click count
        // as handled.
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.onClick(this);
            handled = true;
        }
        return handled;
    }
}
