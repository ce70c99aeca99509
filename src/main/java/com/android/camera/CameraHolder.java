package com.android.camera;

import android.hardware.Camera;

/**
 * Access to the device's cameras: their count and infos, and opening one.
 */
public class CameraHolder {

    private static CameraHolder sHolder;

    /**
     * Created lazily; synchronized so concurrent callers get the same instance.
     */
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera.CameraInfo[] getCameraInfo() {
        // Fresh infos on every call, and each index is the camera id.
        Camera.CameraInfo[] info = new Camera.CameraInfo[getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }

    /**
     * Id of the first camera facing the given way, or -1.
     */
    public int getCameraId(int facing) {
        Camera.CameraInfo[] info = getCameraInfo();
        for (int i = 0; i < info.length; i++) {
            // The first match wins; -1 when none faces that way, for example with no front camera.
            if (info[i].facing == facing) return i;
        }
        return -1;
    }

    /**
     * Throws a RuntimeException when the camera can't be connected.
     */
    public CameraManager.CameraProxy open(int cameraId) {
        // Camera.open throws when the camera is in use or unavailable; no proxy is made then.
        return new CameraManager.CameraProxy(Camera.open(cameraId));
    }
}
