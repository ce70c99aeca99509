/*
 * Checks each control on the camera screen by clicking it, letting the main looper run, and
 * reading the result back from the stored preferences and, for device settings, from the shadow
 * camera's parameters. setUp opens the screen, which starts on the front camera, and binds a
 * ComboPreferences to camera id FRONT so per-camera keys are read for that camera.
 */
package com.android.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.widget.SeekBar;

import com.android.camera.ui.CountDownView;
import com.android.jcam.AppSettings;
import com.welsatia.s10cam.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's controls, each changing the setting the camera reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraControlsTest {
    private CameraActivity camera;
    private ComboPreferences prefs;

    @Before
    public void setUp() {
        CameraHost.setUpDevice();
        camera = CameraHost.openCamera();
        prefs = new ComboPreferences(camera);
        prefs.setLocalId(camera, CameraHost.FRONT);
    }

    /**
     * Each click is followed by idle so any posted work finishes before the assertions.
     */
    private void click(int id) {
        camera.findViewById(id).performClick();
        CameraHost.idle();
    }

    /**
     * Reopens the shadow camera with that id to read its current parameters, which shows whether a
     * setting reached the device and not only the preferences.
     */
    private static Camera.Parameters parameters(int cameraId) {
        Camera device = Camera.open(cameraId);
        return device.getParameters();
    }

    @Test
    public void switchCameraOpensTheOtherOneAndRemembersIt() {
        click(R.id.btn_switch_camera);

        assertEquals(CameraHost.BACK, ShadowCamera.getLastOpenedCameraId());
        // The default -1 is not a camera id, so the assertion fails if no preferred camera was
        // stored.
        assertEquals(CameraHost.BACK, CameraSettings.readPreferredCameraId(prefs, -1));
    }

    @Test
    public void timerCountsDownThenCaptures() throws Exception {
        CameraHost.createPreviewSurface(camera);
        click(R.id.btn_timer);
        // One click on the timer button must store a three second timer as the string "3".
        assertEquals("3", prefs.getString(CameraSettings.KEY_TIMER, null));

        click(R.id.shutter_button);
        CountDownView countDown = (CountDownView) camera.findViewById(R.id.count_down_to_capture);
        assertTrue(countDown.isCountingDown());
        assertNull(CameraHost.photoView(camera));

        // 3500 ms runs past the three second countdown; the capture then finishes off the main
        // thread, so the looper is polled until the photo view appears.
        CameraHost.advance(3500);
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        assertFalse(countDown.isCountingDown());
    }

    @Test
    public void torchExposureBeautyAndLomoAreStored() {
        click(R.id.toggle_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                prefs.getString(CameraSettings.KEY_FLASH_MODE, null));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters(CameraHost.FRONT).getFlashMode());

        click(R.id.toggle_exposure);
        assertTrue(AppSettings.readExposureEnabled(camera));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.container_exposure).getVisibility());
        SeekBar exposure = (SeekBar) camera.findViewById(R.id.seekbar_exposure);
        exposure.setProgress(18);
        shadowOf(exposure).getOnSeekBarChangeListener().onStopTrackingTouch(exposure);
        // Progress 18 on the 0..24 bar maps to 18 - 12 = 6, the compensation expected in both the
        // camera parameters and the preferences.
        assertEquals(6, parameters(CameraHost.FRONT).getExposureCompensation());
        assertEquals(6, CameraSettings.readExposure(prefs));

        // the front camera starts with beauty on
        click(R.id.btn_beauty);
        // Reading with a default of true lets the assertion pass only if false was stored.
        assertFalse(prefs.getBoolean(CameraSettings.KEY_BEAUTY_ENABLE, true));

        click(R.id.btn_lomo);
        assertEquals(1, CameraSettings.readLomo(prefs));
    }

    @Test
    public void clearDialogResetsTheControls() {
        click(R.id.btn_lomo);
        click(R.id.btn_timer);
        click(R.id.toggle_flash);

        click(R.id.btn_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.idle();

        assertEquals(0, CameraSettings.readLomo(prefs));
        assertEquals("0", prefs.getString(CameraSettings.KEY_TIMER, null));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF,
                prefs.getString(CameraSettings.KEY_FLASH_MODE, null));
        // Reading with a default of false lets the assertion pass only if the reset stored true.
        assertTrue(prefs.getBoolean(CameraSettings.KEY_BEAUTY_ENABLE, false));
    }
}
