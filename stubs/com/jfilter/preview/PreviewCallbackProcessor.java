// Stand-in for the native face tracker's frame processor (com.jfilter), which is not available
// here. It keeps the frame settings and, while started, answers every preview frame with a result
// for that frame; having no tracking engine, it finds no faces.
package com.jfilter.preview;

import android.content.Context;

import com.jfilter.engine.FaceDetector;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

public class PreviewCallbackProcessor {
    private int mWidth;
    private int mHeight;
    private int mDisplayOrientation;
    private int mOrientation;
    private boolean mFlipHorizontal;
    private boolean mStarted;
    private FaceDetector.Callback mCallback;

    public PreviewCallbackProcessor(Context context) {
    }

    public void setPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setFlipHorizontal(boolean flip) {
        mFlipHorizontal = flip;
    }

    public void setFaceDetectorCallback(FaceDetector.Callback callback) {
        mCallback = callback;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void onPreviewFrame(byte[] data) {
        if (!mStarted || mCallback == null || data == null) {
            return;
        }
        J_FaceDetectorInfo info = new J_FaceDetectorInfo();
        info.frameWidth = mWidth;
        info.frameHeight = mHeight;
        mCallback.onFaceDetected(info);
    }
}
