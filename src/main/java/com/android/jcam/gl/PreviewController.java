package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.android.jcam.submenu.MaskMenu;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

/**
 * The camera screen's handle on the GL preview: it keeps the settings the sub menus choose
 * (filter, value, skin smoothing, lomo, blur, mask, screen layout), hands them to the renderer
 * and asks it for captures, which come back on the main thread.
 */
public class PreviewController {

    public interface OnCaptureListener {
        void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumb);
    }

    private final GLPreviewRenderer mRenderer;
    /**
     * Capture results are posted through this handler, so listeners always run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mView;

    private boolean mMultiFilter;
    private int mCols = 1, mRows = 1;
    private int[] mMultiFilterIds = new int[0];
    private boolean mPostBlur;
    private boolean mPostBlurBlocked;

    public PreviewController(Context context) {
        mRenderer = new GLPreviewRenderer(context);
    }

    /**
     * Renders into the view; the listener hears of the camera texture the renderer makes.
     */
    public void init(GLSurfaceView view, TextureView.SurfaceTextureListener listener) {
        mView = view;
        mRenderer.setView(view, listener);
        // The client version must be set before setRenderer, and the render mode after it.
        // GLSurfaceView throws if either comes in the other order.
        view.setEGLContextClientVersion(2);
        view.setRenderer(mRenderer);
        // Frames are drawn only when a render is requested, not continuously.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setFrameSize(int width, int height, int displayOrientation) {
        mRenderer.setFrameSize(width, height, displayOrientation);
    }

    public void onPreviewStarted(boolean started) {
        mRenderer.setPreviewStarted(started);
    }

    // filters

    public void setFilterId(int id) {
        mRenderer.setFilterId(id);
    }

    public void setFilterValue(float value) {
        mRenderer.setFilterValue(value);
    }

    public void setSkinSmoothingAmount(float amount) {
        mRenderer.setSkinSmoothingAmount(amount);
    }

    public void setPostLomo(GLPreviewRenderer.LomoType type, int param) {
        mRenderer.setLomo(type, param);
    }

    // blur

    public void enablePostBlur(boolean enable) {
        mPostBlur = enable;
        // Both flags are always sent together. The blocked state is kept apart from the user's
        // choice, so unblocking brings that choice back.
        mRenderer.setBlur(mPostBlur, mPostBlurBlocked);
    }

    public void blockPostBlur(boolean block) {
        mPostBlurBlocked = block;
        mRenderer.setBlur(mPostBlur, mPostBlurBlocked);
    }

    /**
     * (x, y) is the point in a preview of cx by cy pixels; the radius is a fraction of its longer
     * side.
     */
    public void setBlurCenter(int x, int y, int cx, int cy, float radius) {
        if (cx <= 0 || cy <= 0) return;
        // The point is normalised to 0..1, e.g. (540, 960) in a 1080 by 1920 preview gives (0.5,
        // 0.5). The guard above keeps a zero size from dividing by zero.
        mRenderer.setBlurCenter((float) x / cx, (float) y / cy, radius);
    }

    // masks

    public void changeMask(MaskMenu.MaskItem item) {
        mRenderer.setMask(item);
    }

    public void setFaceInfo(J_FaceDetectorInfo info) {
        mRenderer.setFaceInfo(info);
    }

    // screen layout

    /**
     * A multi-capture grid: every cell shows the camera.
     */
    public void setMultiFrame(int col, int row) {
        mMultiFilter = false;
        mCols = col;
        mRows = row;
        // No filter ids are passed, since every cell shows the plain camera.
        mRenderer.setScreenLayout(col, row, false, null);
    }

    /**
     * A multi-filter split: each division shows its part of the camera through its own filter.
     */
    public void setMultiFilter(int col, int row, int[] filterIds) {
        mMultiFilter = true;
        mCols = col;
        mRows = row;
        // The copy keeps later changes to the caller's array from reaching the renderer.
        // changeMultiFilterAt edits only this copy.
        mMultiFilterIds = filterIds.clone();
        mRenderer.setScreenLayout(col, row, true, mMultiFilterIds);
    }

    public void changeMultiFilterAt(int division, int filterId) {
        // This is ignored outside multi-filter mode or when the division is out of range.
        if (!mMultiFilter || division < 0 || division >= mMultiFilterIds.length) return;
        mMultiFilterIds[division] = filterId;
        // The whole layout is sent again with the changed array.
        mRenderer.setScreenLayout(mCols, mRows, true, mMultiFilterIds);
    }

    public boolean isMultiFilter() {
        return mMultiFilter;
    }

    public void setScreenLayoutRatio(boolean isSquare) {
        mRenderer.setSquare(isSquare);
    }

    // capture

    /**
     * Renders the bitmap through the current filters on the GL thread.
     */
    public void captureBitmap(final Bitmap bitmap, final boolean isThumb, final boolean isMirror,
                              final int orientation, final OnCaptureListener listener) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The renderer's capture runs here on the GL thread. The result is handed on to
                // the main thread.
                deliver(mRenderer.captureBitmap(bitmap, isMirror, orientation), orientation,
                        isThumb, listener);
            }
        });
    }

    /**
     * Renders the current preview frame through the current filters on the GL thread. The
     * preview is already mirrored as shown, so isMirror changes nothing here.
     */
    public void capturePreview(boolean isMirror, final int orientation,
                               final OnCaptureListener listener) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                deliver(mRenderer.capturePreview(orientation), orientation, false, listener);
            }
        });
    }

    private void deliver(final Bitmap bitmap, final int orientation, final boolean isThumb,
                         final OnCaptureListener listener) {
        // A capture that gives no bitmap is dropped, and the listener never hears of it.
        if (bitmap == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCapturedBitmap(bitmap, orientation, isThumb);
            }
        });
    }

    private void runOnGLThread(Runnable r) {
        // Before init there is no view, so events, destroy included, are dropped rather than
        // queued.
        if (mView != null) {
            mView.queueEvent(r);
        }
    }

    public void destroy() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The renderer's GL objects can only be released on the thread that owns their
                // context.
                mRenderer.release();
            }
        });
    }
}
