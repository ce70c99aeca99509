package com.android.camera.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the preview by a RenderOverlay: it gets the overlay's bounds, draws when
 * visible and may take touch events before the gestures do.
 */
public abstract class OverlayRenderer {

    protected RenderOverlay mOverlay;
    /**
     * Set by layout; getWidth and getHeight derive from them.
     */
    protected int mLeft, mTop, mRight, mBottom;
    protected boolean mVisible = true;

    /**
     * Asks for a redraw so the change shows at once.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    /**
     * The overlay calls this on each of its layouts, and when the renderer is added after the
     * overlay has a size.
     */
    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    /**
     * Asks the overlay to draw again.
     */
    protected void update() {
        // Before the renderer is added to an overlay, nothing is redrawn.
        if (mOverlay != null) {
            mOverlay.update();
        }
    }

    public void draw(Canvas canvas) {
        if (mVisible) {
            onDraw(canvas);
        }
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * Returns true when the renderer used the event; it then goes no further.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
