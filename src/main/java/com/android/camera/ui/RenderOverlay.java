/*
 * Keeps renderers in the order added and gives all of them the same full-size bounds and one
 * canvas through an inner view, drawing them in that order. Touches go to the gestures first and
 * reach child views only when dispatchTouch declines them. update invalidates the inner view,
 * which is how renderers ask for a redraw.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.camera.PreviewGestures;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the preview: draws its renderers (focus ring, zoom, time stamp) and hands the
 * touches on the preview to the gestures.
 */
public class RenderOverlay extends FrameLayout {

    private final RenderView mRenderView;
    private final List<OverlayRenderer> mClients = new ArrayList<OverlayRenderer>();
    private PreviewGestures mGestures;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new RenderView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setGestures(PreviewGestures gestures) {
        mGestures = gestures;
    }

    public void addRenderer(OverlayRenderer renderer) {
        mClients.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the width is 0, so the renderer gets its bounds later from
        // RenderView.onLayout.
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
        update();
    }

    public void update() {
        mRenderView.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // PreviewGestures returns false only when disabled, so only then do child views get the
        // touch.
        if (mGestures != null && mGestures.dispatchTouch(m)) {
            return true;
        }
        return super.dispatchTouchEvent(m);
    }

    private class RenderView extends View {

        public RenderView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (OverlayRenderer renderer : mClients) {
                // On every layout pass, each renderer is placed at the origin with the full size,
                // including renderers added earlier.
                renderer.layout(0, 0, right - left, bottom - top);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Renderers added later paint over earlier ones.
            for (OverlayRenderer renderer : mClients) {
                renderer.draw(canvas);
            }
        }
    }
}
