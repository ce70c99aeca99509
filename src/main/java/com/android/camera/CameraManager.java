package com.android.camera;

import android.hardware.Camera;

/**
 * The camera device wrapper and the callbacks that hand its data on with the device.
 */
public class CameraManager {

    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    public interface CameraFaceDetectionCallback {
        void onFaceDetection(Camera.Face[] faces, CameraProxy camera);
    }

    public static class CameraProxy {
        private final Camera mCamera;

        CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public void addCallbackBuffer(byte[] buffer) {
            mCamera.addCallbackBuffer(buffer);
        }

        public void setPreviewDataCallbackWithBuffer(final CameraPreviewDataCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb == null ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    cb.onPreviewFrame(data, CameraProxy.this);
                }
            });
        }

        public void setFaceDetectionCallback(final CameraFaceDetectionCallback cb) {
            mCamera.setFaceDetectionListener(cb == null ? null : new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    cb.onFaceDetection(faces, CameraProxy.this);
                }
            });
        }

        public void release() {
            mCamera.release();
        }
    }
}
