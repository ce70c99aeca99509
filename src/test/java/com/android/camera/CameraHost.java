package com.android.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.jcam.LauncherActivity;
import com.android.jcam.PhotoViewFragment;
import com.android.jcam.gl.GLPreviewRenderer;
import com.welsatia.s10cam.selfie.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the camera's tests: a back and a front camera (Robolectric's camera shadow)
 * with torch, exposure and focus areas, the camera and storage permissions, and the GL surface
 * the device would give the preview.
 */
public class CameraHost {
    public static final int BACK = 0;
    public static final int FRONT = 1;

    /** Two cameras; each supports torch, exposure -12..12 and focus areas. */
    public static void setUpDevice() {
        // The back sensor is mounted at 90 degrees and the front at 270, so the activity has to
        // turn frames from either camera upright.
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(params).setMaxNumFocusAreas(1);
        // The exposure range goes in under the raw parameter keys that the exposure getters read.
        // These keys hold the -12..12 range behind the 24-step seekbar.
        params.set("min-exposure-compensation", -12);
        params.set("max-exposure-compensation", 12);
        params.set("exposure-compensation", 0);
        // Released so the activity can open the camera itself.
        camera.release();
    }

    /** The camera's home screen, launched by its launcher intent. */
    public static ActivityController<LauncherActivity> launchHome() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the manifest's launcher entry for LauncherActivity is accepted. If there is none,
        // the call fails instead of building the activity some other way.
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.name.equals(LauncherActivity.class.getName())) {
                main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return Robolectric.buildActivity(LauncherActivity.class, main).setup();
            }
        }
        throw new AssertionError("no launcher entry for the camera");
    }

    /** Opens the camera screen from the home screen's camera button. */
    public static CameraActivity openCamera() {
        LauncherActivity home = launchHome().get();
        home.findViewById(R.id.btn_home_camera).performClick();
        // Robolectric only records started intents, so the camera activity is built from the
        // recorded intent.
        return follow(home, CameraActivity.class).get();
    }

    /** The activity that `from` started last, created and resumed. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Takes the recorded intent off the queue. A second call returns the next one, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The device gives the preview its GL surface: the renderer makes the camera texture. */
    public static void createPreviewSurface(Activity activity) {
        GLPreviewRenderer renderer = renderer(activity);
        // The renderer is driven on the test thread, so the GL arguments are null.
        renderer.onSurfaceCreated(null, null);
        // A 480x640 portrait surface, the size the capture tests expect the pictures to have.
        renderer.onSurfaceChanged(null, 480, 640);
        idle();
    }

    /** A camera frame arrives and the renderer draws it to the screen. */
    public static void drawPreviewFrame(Activity activity) {
        GLPreviewRenderer renderer = renderer(activity);
        renderer.onFrameAvailable(null);
        renderer.onDrawFrame(null);
    }

    /** The camera screen's preview renderer. */
    public static GLPreviewRenderer renderer(Activity activity) {
        // The renderer is read from the preview view's private mRenderer field.
        return ReflectionHelpers.getField(activity.findViewById(R.id.gl_surface_preview), "mRenderer");
    }

    /** The photo view shown over the camera screen, or null. */
    public static PhotoViewFragment photoView(CameraActivity activity) {
        return (PhotoViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PhotoViewFragment.TAG);
    }

    /** A tap at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts at the same point 50 ms after it goes down, so this is a tap and not a
        // drag or long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void tap(View view) {
        // (5, 5) is inside any view at least 6 px on each side.
        tap(view, 5, 5);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (the GL thread renders captures). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, for the capture to come back to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The condition is checked again after the loop, so it still passes if it became true
        // during the last round.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
