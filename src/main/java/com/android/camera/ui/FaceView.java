/*
 * Keeps the latest face array and a focus state, both set from outside, and redraws on each
 * change. onDraw maps each face rectangle through a matrix that CameraUtil builds from the mirror
 * flag, the display orientation and the uncropped preview size, then centres the result in the
 * view. pause makes setFaces ignore new faces until resume; setBlockDraw hides the faces without
 * dropping them.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.android.camera.PhotoUI;
import com.android.camera.util.CameraUtil;

/**
 * Draws the rectangles of the detected faces over the preview. The rectangle colour shows the
 * focus state when focus follows a face.
 */
public class FaceView extends View
        implements FocusIndicator, PhotoUI.SurfaceTextureSizeChangedListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSED = 2;
    private static final int STATE_FAILED = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private Camera.Face[] mFaces;
    private int mDisplayOrientation;
    private boolean mMirror;
    private boolean mPause;
    private boolean mBlockDraw;
    private int mState = STATE_IDLE;
    private int mUncroppedWidth;
    private int mUncroppedHeight;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CameraUtil.dpToPixel(2));
    }

    @Override
    public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight) {
        mUncroppedWidth = uncroppedWidth;
        mUncroppedHeight = uncroppedHeight;
    }

    public void setFaces(Camera.Face[] faces) {
        // While paused, new faces are dropped and the last ones stay on screen.
        if (mPause) return;
        mFaces = faces;
        invalidate();
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    /**
     * True only for a non-empty array; an empty array draws nothing.
     */
    public boolean faceExists() {
        return mFaces != null && mFaces.length > 0;
    }

    public void setBlockDraw(boolean block) {
        mBlockDraw = block;
        invalidate();
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    @Override
    public void showStart() {
        mState = STATE_FOCUSING;
        invalidate();
    }

    @Override
    public void showSuccess(boolean timeout) {
        // The timeout flag is ignored here and in showFail; only the colour changes.
        mState = STATE_FOCUSED;
        invalidate();
    }

    @Override
    public void showFail(boolean timeout) {
        mState = STATE_FAILED;
        invalidate();
    }

    @Override
    public void clear() {
        mState = STATE_IDLE;
        // Also drops the faces, so nothing is drawn until setFaces runs again.
        mFaces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlockDraw || !faceExists()) return;

        // Falls back to the view size until the surface reports its uncropped size; zero or less
        // counts as unknown.
        int width = mUncroppedWidth > 0 ? mUncroppedWidth : getWidth();
        int height = mUncroppedHeight > 0 ? mUncroppedHeight : getHeight();
        // With a 1080-wide view and a 1440-wide uncropped preview, the translation below is (1080
        // - 1440) / 2 = -180, so the preview overhangs each side by 180 pixels.
        CameraUtil.prepareMatrix(mMatrix, mMirror, mDisplayOrientation, width, height);
        // The fitted preview is centred in the view.
        mMatrix.postTranslate((getWidth() - width) / 2f, (getHeight() - height) / 2f);

        // Green when focused, red when failed, white while idle or focusing.
        mPaint.setColor(mState == STATE_FOCUSED ? Color.GREEN
                : mState == STATE_FAILED ? Color.RED : Color.WHITE);
        for (Camera.Face face : mFaces) {
            // Null entries in the array are skipped.
            if (face == null) continue;
            // One RectF is reused for every face, so drawing allocates nothing.
            mRect.set(face.rect);
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
