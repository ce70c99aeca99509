package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import com.android.camera.ui.CountDownView;
import com.android.camera.util.CameraUtil;
import com.android.jcam.AppSettings;
import com.android.jcam.PermissionManager;
import com.welsatia.s10cam.selfie.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera controller of the photo screen. It opens the camera over android.hardware.Camera,
 * starts the preview into the GL renderer's texture, and handles focus, zoom, exposure, torch,
 * the self-timer and the capture; PhotoUI is its screen.
 */
public class PhotoModule implements ShutterButton.OnShutterButtonListener,
        CountDownView.OnCountDownFinishedListener, CameraPreference.OnPreferenceChangedListener {
    private static final String TAG = "PhotoModule";

    // camera states
    public static final int PREVIEW_STOPPED = 0;
    public static final int IDLE = 1;
    public static final int FOCUSING = 2;
    public static final int SNAPSHOT_IN_PROGRESS = 3;

    private final CameraActivity mActivity;
    private final ComboPreferences mPreferences;
    private final PhotoUI mUI;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OrientationEventListener mOrientationListener;

    private CameraManager.CameraProxy mCameraDevice;
    private Camera.Parameters mParameters;
    private PreferenceGroup mPreferenceGroup;
    private int mCameraId;
    private int mCameraState = PREVIEW_STOPPED;
    private boolean mPaused = true;
    private boolean mFirstTimeInitialized;
    private boolean mFocusAreaSupported;
    private int mDisplayOrientation;
    private int mOrientation = 0;
    private Rect mPreviewRect = new Rect();
    private byte[] mPreviewBuffer;

    private final CameraManager.CameraPreviewDataCallback mPreviewDataCallback =
            new CameraManager.CameraPreviewDataCallback() {
                @Override
                public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera) {
                    mUI.onPreviewFrame(data, camera);
                }
            };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (mPaused || mCameraState != FOCUSING) return;
            mCameraState = IDLE;
            if (focused) {
                mUI.onFocusSucceeded(false);
            } else {
                mUI.onFocusFailed(false);
            }
        }
    };

    public PhotoModule(CameraActivity activity, View root) {
        mActivity = activity;
        mPreferences = new ComboPreferences(activity);
        mUI = new PhotoUI(activity, this, mPreferences, root);
        mUI.setOnCaptureListener(activity);

        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                int rounded = CameraUtil.roundOrientation(orientation, mOrientation);
                if (rounded != mOrientation) {
                    mOrientation = rounded;
                    mUI.setOrienation(mOrientation);
                }
            }
        };
    }

    public PhotoUI getUI() {
        return mUI;
    }

    // lifecycle (from CameraActivity)

    public void onResume() {
        mPaused = false;
        openCamera();
        mUI.onResume();
        mUI.initDisplayChangeListener();
        mUI.updateIfNeeded();
        mOrientationListener.enable();
    }

    public void onPause() {
        mPaused = true;
        mOrientationListener.disable();
        mUI.removeDisplayChangeListener();
        stopPreview();
        closeCamera();
        mUI.onPause();
    }

    public void onDestroy() {
        mUI.onDestroy();
    }

    public boolean onBackPressed() {
        return mUI.onBackPressed();
    }

    // camera device

    /**
     * Opens the remembered camera (the front one the first time, this being a selfie camera),
     * applies the stored torch and exposure, and sets up the screen's controls.
     */
    private void openCamera() {
        CameraHolder holder = CameraHolder.instance();
        int count = holder.getNumberOfCameras();
        if (count == 0) {
            Log.e(TAG, "no camera");
            return;
        }
        int frontId = holder.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mCameraId = CameraSettings.readPreferredCameraId(mPreferences, Math.max(frontId, 0));
        if (mCameraId < 0 || mCameraId >= count) {
            mCameraId = 0;
        }
        mPreferences.setLocalId(mActivity, mCameraId);

        try {
            mCameraDevice = holder.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera " + mCameraId, e);
            mActivity.finish();
            return;
        }

        initializeCapabilities();
        setCameraParameters();
        setDisplayOrientation();
        initPreferenceGroup();

        mUI.onCameraOpened(mPreferenceGroup, mPreferences, mParameters, this);
        if (!mFirstTimeInitialized) {
            mUI.initializeFirstTime();
            if (mPreferences.getString(CameraSettings.KEY_RECORD_LOCATION, null) == null) {
                mUI.showLocationDialog();
            }
            mFirstTimeInitialized = true;
        } else {
            mUI.initializeSecondTime(mParameters);
        }

        if (mUI.getSurfaceTexture() != null) {
            startPreview();
        }
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.setFaceDetectionCallback(null);
            mCameraDevice.setPreviewDataCallbackWithBuffer(null);
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraState = PREVIEW_STOPPED;
        }
    }

    private void initializeCapabilities() {
        mParameters = mCameraDevice.getCamera().getParameters();
        mFocusAreaSupported = mParameters.getMaxNumFocusAreas() > 0
                && CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                mParameters.getSupportedFocusModes());
    }

    private void setCameraParameters() {
        // The largest 4:3 preview size, matching the 3:4 preview layout.
        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        if (sizes != null) {
            Camera.Size best = null;
            for (Camera.Size size : sizes) {
                if (size.width * 3 == size.height * 4
                        && (best == null || size.width > best.width)) {
                    best = size;
                }
            }
            if (best != null) {
                mParameters.setPreviewSize(best.width, best.height);
            }
        }

        if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                mParameters.getSupportedFocusModes())) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        if (CameraUtil.isSupported(Camera.Parameters.FLASH_MODE_TORCH,
                mParameters.getSupportedFlashModes())) {
            String flashMode = mPreferences.getString(CameraSettings.KEY_FLASH_MODE,
                    mActivity.getString(R.string.pref_camera_flashmode_default));
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }

        int exposure = CameraSettings.readExposure(mPreferences);
        mParameters.setExposureCompensation(CameraUtil.clamp(exposure,
                mParameters.getMinExposureCompensation(), mParameters.getMaxExposureCompensation()));

        mCameraDevice.getCamera().setParameters(mParameters);
    }

    private void setDisplayOrientation() {
        int rotation = CameraUtil.getDisplayRotation(
                mActivity.getWindowManager().getDefaultDisplay().getRotation());
        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        mDisplayOrientation = CameraUtil.getDisplayOrientation(rotation, info);
        mUI.setDisplayOrientation(mDisplayOrientation);
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().setDisplayOrientation(mDisplayOrientation);
        }
    }

    /**
     * The self-timer list preference the timer button writes by index.
     */
    private void initPreferenceGroup() {
        if (mPreferenceGroup == null) {
            mPreferenceGroup = new PreferenceGroup(mPreferences);
            mPreferenceGroup.addChild(new ListPreference(mPreferences, CameraSettings.KEY_TIMER,
                    mActivity.getString(R.string.pref_camera_timer_default),
                    mActivity.getResources().getTextArray(R.array.pref_camera_timer_entryvalues)));
        }
    }

    public void updateCameraOrientation() {
        setDisplayOrientation();
        if (mCameraState != PREVIEW_STOPPED) {
            Camera.Size size = mParameters.getPreviewSize();
            mUI.setPreviewSize(size.width, size.height, mDisplayOrientation, isFrontCamera());
        }
    }

    // preview

    public void onPreviewUIReady() {
        if (!mPaused && mCameraDevice != null) {
            startPreview();
        }
    }

    public void onPreviewUIDestroyed() {
        stopPreview();
    }

    public void onPreviewRectChanged(Rect previewRect) {
        mPreviewRect = new Rect(previewRect);
    }

    private void startPreview() {
        if (mPaused || mCameraDevice == null || mUI.getSurfaceTexture() == null) return;
        if (mCameraState != PREVIEW_STOPPED) stopPreview();

        Camera camera = mCameraDevice.getCamera();
        try {
            camera.setPreviewTexture(mUI.getSurfaceTexture());
        } catch (IOException e) {
            Log.e(TAG, "Failed to set preview texture", e);
            return;
        }
        Camera.Size size = mParameters.getPreviewSize();
        mUI.setPreviewSize(size.width, size.height, mDisplayOrientation, isFrontCamera());
        mUI.updatePreviewAspectRatio((float) size.width / size.height);
        camera.startPreview();
        mCameraState = IDLE;
        mUI.enableShutter(true);
        mUI.onPreviewStarted(true);
        startFaceDetection();
    }

    public void stopPreview() {
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            mCameraDevice.getCamera().cancelAutoFocus();
            mCameraDevice.getCamera().stopPreview();
            mUI.onPreviewStarted(false);
        }
        mCameraState = PREVIEW_STOPPED;
        mUI.clearFaces();
    }

    private void startFaceDetection() {
        if (mParameters.getMaxNumDetectedFaces() <= 0) return;
        mUI.onStartFaceDetection(mDisplayOrientation, isFrontCamera());
        mCameraDevice.setFaceDetectionCallback(mUI);
        mCameraDevice.getCamera().startFaceDetection();
    }

    /**
     * Starts the preview frames (for the face tracker) into a reused buffer.
     */
    public boolean startPreviewCallback() {
        if (mCameraDevice == null) return false;
        Camera.Size size = mParameters.getPreviewSize();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(mParameters.getPreviewFormat());
        int length = size.width * size.height * Math.max(bitsPerPixel, 12) / 8;
        if (mPreviewBuffer == null || mPreviewBuffer.length != length) {
            mPreviewBuffer = new byte[length];
        }
        mCameraDevice.setPreviewDataCallbackWithBuffer(mPreviewDataCallback);
        mCameraDevice.addCallbackBuffer(mPreviewBuffer);
        return true;
    }

    public void stopPreviewCallback() {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDataCallbackWithBuffer(null);
        }
    }

    // camera state

    public int getCameraId() {
        return mCameraId;
    }

    public boolean isFrontCamera() {
        Camera.CameraInfo[] info = CameraHolder.instance().getCameraInfo();
        return mCameraId < info.length
                && info[mCameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraState() {
        return mCameraState;
    }

    public boolean isCameraIdle() {
        return mCameraState == IDLE || mCameraState == PREVIEW_STOPPED;
    }

    public boolean isFocusAreaSupported() {
        return mFocusAreaSupported;
    }

    @Override
    public void onCameraPickerClicked(int cameraId) {
        if (mPaused || mCameraState == SNAPSHOT_IN_PROGRESS) {
            return;
        }
        Log.d(TAG, "switch camera to " + cameraId);
        stopPreview();
        closeCamera();
        CameraSettings.writePreferredCameraId(mPreferences, cameraId);
        openCamera();
    }

    // controls

    public void setFlashMode(boolean torch) {
        String mode = torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        mPreferences.edit().putString(CameraSettings.KEY_FLASH_MODE, mode).apply();
        if (mCameraDevice != null
                && CameraUtil.isSupported(mode, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(mode);
            mCameraDevice.getCamera().setParameters(mParameters);
        }
    }

    public void changeExposureCompensation(int value) {
        if (mCameraDevice == null) return;
        value = CameraUtil.clamp(value, mParameters.getMinExposureCompensation(),
                mParameters.getMaxExposureCompensation());
        mParameters.setExposureCompensation(value);
        mCameraDevice.getCamera().setParameters(mParameters);
    }

    /**
     * Returns the zoom index actually set.
     */
    public int onZoomChanged(int index) {
        if (mCameraDevice == null || !mParameters.isZoomSupported()) return 0;
        index = CameraUtil.clamp(index, 0, mParameters.getMaxZoom());
        mParameters.setZoom(index);
        mCameraDevice.getCamera().setParameters(mParameters);
        return index;
    }

    public void enableRecordingLocation(boolean enable) {
        mPreferences.edit().putString(CameraSettings.KEY_RECORD_LOCATION, enable ? "on" : "off")
                .apply();
        if (enable) {
            new PermissionManager(mActivity, PermissionManager.RequestPermission.LOCATION, null)
                    .checkRequiredPermissions();
        }
    }

    /**
     * The phone's last known location, for the pictures saved while recording it is on and
     * allowed; otherwise null.
     */
    public Location getLocation() {
        if (!"on".equals(mPreferences.getString(CameraSettings.KEY_RECORD_LOCATION, null))
                || !PermissionManager.checkSelfPermission(mActivity,
                PermissionManager.RequestPermission.LOCATION)) {
            return null;
        }
        return ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    // focus

    /**
     * Focuses and meters on the tapped point of the preview.
     */
    public void onSingleTapUp(View view, int x, int y) {
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        if (!mFocusAreaSupported) return;

        if (mCameraState == FOCUSING) {
            cancelAutoFocus();
        }
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(getFocusArea(x, y), 1));
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mParameters.setFocusAreas(areas);
        if (mParameters.getMaxNumMeteringAreas() > 0) {
            mParameters.setMeteringAreas(areas);
        }
        mCameraDevice.getCamera().setParameters(mParameters);

        mUI.setFocusPosition(x, y);
        autoFocus();
    }

    /**
     * A square around the tap, in the driver's -1000..1000 coordinates.
     */
    private Rect getFocusArea(int x, int y) {
        int width = Math.max(mPreviewRect.width(), 1);
        int height = Math.max(mPreviewRect.height(), 1);
        android.graphics.Matrix toDriver = new android.graphics.Matrix();
        android.graphics.Matrix toView = new android.graphics.Matrix();
        CameraUtil.prepareMatrix(toView, isFrontCamera(), mDisplayOrientation, width, height);
        toView.invert(toDriver);
        float[] point = {x - mPreviewRect.left, y - mPreviewRect.top};
        toDriver.mapPoints(point);
        int half = 100;
        int cx = CameraUtil.clamp((int) point[0], -1000 + half, 1000 - half);
        int cy = CameraUtil.clamp((int) point[1], -1000 + half, 1000 - half);
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }

    private void autoFocus() {
        mCameraState = FOCUSING;
        mUI.onFocusStarted();
        mCameraDevice.getCamera().autoFocus(mAutoFocusCallback);
    }

    public void cancelAutoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().cancelAutoFocus();
        }
        if (mCameraState == FOCUSING) {
            mCameraState = IDLE;
        }
        mUI.clearFocus();
    }

    // capture

    /**
     * A pressed shutter focuses on the current focus area.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (pressed && !mPaused && mCameraDevice != null && mCameraState == IDLE
                && mFocusAreaSupported) {
            autoFocus();
        }
    }

    /**
     * Takes the picture, after the self-timer when one is set. A click while counting down stops
     * the countdown.
     */
    @Override
    public void onShutterButtonClick() {
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        if (mUI.isCountingDown()) {
            mUI.cancelCountDown();
            return;
        }

        int seconds = Integer.parseInt(mPreferences.getString(CameraSettings.KEY_TIMER,
                mActivity.getString(R.string.pref_camera_timer_default)));
        if (seconds > 0) {
            mUI.startCountDown(seconds, true);
        } else {
            capture();
        }
    }

    @Override
    public void onCountDownFinished() {
        if (mPaused || mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        capture();
    }

    /**
     * The picture is the filtered preview frame, rendered offscreen by the GL renderer; it comes
     * back through PhotoUI.onCapturedBitmap. With "capture at once" one press takes every cell of
     * a multi-capture.
     */
    private void capture() {
        mCameraState = SNAPSHOT_IN_PROGRESS;
        mUI.enableShutter(false);
        mUI.captureStarted();
        mUI.animateFlash();
        boolean done = mUI.capturePreview();
        while (!done && AppSettings.readMultiCaptureAtOnce(mActivity)) {
            done = mUI.capturePreview();
        }
        mUI.sendCaptureEvent();
    }

    /**
     * Called after each captured bitmap. With isContinue a multi-capture goes on with its next
     * cell; otherwise the capture is over and the capture UI is reset once the picture has been
     * handed on.
     */
    public void resetCapture(boolean isContinue) {
        if (mCameraState == SNAPSHOT_IN_PROGRESS) {
            mCameraState = IDLE;
        }
        mUI.enableShutter(true);
        if (!isContinue) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUI.captureFinished();
                }
            });
        }
    }

    public int getCaptureOrientation() {
        return mOrientation;
    }

    public boolean isImageCaptureIntent() {
        Intent intent = mActivity.getIntent();
        return intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    public void onCaptureCancelled() {
        mActivity.setResult(android.app.Activity.RESULT_CANCELED, new Intent());
        mActivity.finish();
    }

    // images

    public void viewImage(Uri uri) {
        if (uri != null) {
            mActivity.showPhotoView(uri);
        }
    }

    /**
     * True when the picture behind the uri can still be read.
     */
    public boolean isValidDataUri(Uri uri) {
        if (uri == null) return false;
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            if (in == null) return false;
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
