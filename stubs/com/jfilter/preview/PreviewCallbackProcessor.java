// Stand-in for the native face tracker's frame processor (com.jfilter), which is not available
// here. While started it answers every preview frame with a result for that frame; having no
// tracking engine, it finds no faces, so the frame settings it is given go unused.
package com.jfilter.preview;

import android.content.Context;

import com.jfilter.engine.FaceDetector;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

public class PreviewCallbackProcessor {
    private boolean mStarted;
    private FaceDetector.Callback mCallback;

    public PreviewCallbackProcessor(Context context) {
    }

    public void setPreviewSize(int width, int height) {
    }

    public void setDisplayOrientation(int orientation) {
    }

    public void setOrientation(int orientation) {
    }

    public void setFlipHorizontal(boolean flip) {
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
        mCallback.onFaceDetected(new J_FaceDetectorInfo());
    }
}
