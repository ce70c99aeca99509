/*
 * Tests the camera screen's permission flow when camera and storage access are denied at start:
 * setUp opens the screen, checks the rationale dialog, presses its neutral button and captures the
 * request the activity then makes. Each test answers that request by calling
 * onRequestPermissionsResult directly, with all results equal or with empty arrays, and checks
 * whether the camera opens, shows a settings guide or finishes.
 */
package com.android.jcam;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraHost;
import com.welsatia.s10cam.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera and storage permissions, asked when the camera starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PermissionManagerTest {
    /**
     * This order must match the activity's request exactly, since the two are compared as lists.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private CameraActivity camera;
    private AlertDialog rationale;
    private ShadowActivity.PermissionsRequest request;

    /** Opens the camera without the permissions: it explains, then asks for them. */
    @Before
    public void setUp() {
        CameraHost.setUpDevice();
        // Denying after setUpDevice undoes its grants, so the camera screen finds all three
        // permissions missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        camera = CameraHost.openCamera();

        rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.permission_camera_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        CameraHost.idle();
        request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
    }

    private void answer(int result) {
        // Every permission gets the same result, while the request code and names are echoed from
        // the captured request.
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, result);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results);
        CameraHost.idle();
    }

    @Test
    public void grantedOpensTheCamera() {
        // Granting in the shadow application as well makes later permission checks agree with the
        // result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);

        assertFalse(camera.isFinishing());
        // A seek bar maximum of 24 shows the camera opened and read its -12..12 exposure range.
        assertEquals(24, ((SeekBar) camera.findViewById(R.id.seekbar_exposure)).getMax());
    }

    @Test
    public void deniedForGoodGuideOpensAppSettings() {
        // No rationale flag is set here, and the test expects a guide dialog naming the missing
        // groups.
        answer(PackageManager.PERMISSION_DENIED);

        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.permission_setting_guide, "Camera, Storage"),
                ((TextView) guide.findViewById(android.R.id.message)).getText().toString());
        // Clears the system's permission request from the started activities, so the next one read
        // is the settings screen.
        shadowOf(camera).clearNextStartedActivities(); // the system's permission request
        guide.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CameraHost.idle();
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + camera.getPackageName()), settings.getData());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void deniedOnceClosesWithoutGuide() {
        // With the rationale flag set for each permission, the denial must finish the camera
        // without a new dialog, so the latest dialog is still the first rationale.
        for (String permission : PERMISSIONS) {
            shadowOf(camera.getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(PackageManager.PERMISSION_DENIED);

        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void interruptedRequestGrantsNothingAndCloses() {
        // Empty arrays stand for an interrupted request; nothing counts as granted, and the screen
        // must finish.
        camera.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        CameraHost.idle();

        assertTrue(camera.isFinishing());
    }
}
