/*
 * Drives the camera screen end to end: each test opens it from the launcher through CameraHost,
 * feeds the GL preview renderer a surface and a frame by hand, presses the shutter and polls the
 * main looper until the photo view fragment appears. The tests then check the shown picture, the
 * media store row and the capture URI recorded by AppSettings. A surface must exist before a
 * capture, and the save click must come before the delete click, since one button does both.
 */
package com.android.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraActivityTest {

    @Before
    public void setUp() {
        CameraHost.setUpDevice();
    }

    @Test
    public void homeOpensCameraWithItsControls() {
        CameraActivity camera = CameraHost.openCamera();

        // the selfie camera opens the front camera and sets the controls from it
        assertEquals(CameraHost.FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.toggle_flash).getVisibility());
        // CameraHost gives each camera an exposure range of -12 to 12, so a seek bar covering it
        // in steps of one has a maximum of 12 - (-12) = 24.
        assertEquals(24, ((SeekBar) camera.findViewById(R.id.seekbar_exposure)).getMax());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.shutter_button).getVisibility());
    }

    @Test
    public void shutterCapturesThroughRendererThenSaveAndDelete() throws Exception {
        CameraActivity camera = CameraHost.openCamera();
        CameraHost.createPreviewSurface(camera);
        assertTrue(camera.findViewById(R.id.shutter_button).isEnabled());
        CameraHost.drawPreviewFrame(camera);

        camera.findViewById(R.id.shutter_button).performClick();
        // The capture finishes off the main thread, so the looper is polled until the photo view
        // fragment is attached; idleUntil tries up to 500 times with 10 ms sleeps and then throws.
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        CameraHost.idle();

        // 640x480 frames turned upright, in the 3:4 layout
        ImageView photo = (ImageView) CameraHost.photoView(camera).getView().findViewById(R.id.photoView);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The surface is 480x640, and the shown bitmap must have that portrait shape: 480 wide and
        // 640 tall.
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());

        ImageView saveOrDelete = (ImageView) CameraHost.photoView(camera).getView()
                .findViewById(R.id.btn_delete_or_save);
        // The first click saves; the URI recorded by AppSettings is then decoded through the
        // content resolver to prove the picture reached the gallery at the shown width.
        saveOrDelete.performClick();
        Uri saved = AppSettings.readLastCaptureUri(camera);
        Bitmap inGallery = BitmapFactory.decodeStream(
                camera.getContentResolver().openInputStream(saved));
        assertEquals(480, inGallery.getWidth());
        // Once saved, the same button must show the delete icon, so its next click removes the
        // picture.
        assertEquals(R.drawable.ic_delete, shadowOf(saveOrDelete.getDrawable()).getCreatedFromResId());

        saveOrDelete.performClick();
        CameraHost.idle();
        Cursor cursor = camera.getContentResolver().query(saved, null, null, null, null);
        // The deleted URI must match no row, and the photo view must be closed.
        assertEquals(0, cursor.getCount());
        assertNull(CameraHost.photoView(camera));
    }

    @Test
    public void locationPromptYesAsksLocationAndTagsSavedPictures() throws Exception {
        CameraActivity camera = CameraHost.openCamera();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.remember_location_title),
                shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.idle();
        String[] asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        // The request is answered by granting in the shadow application, and a GPS fix of 37.5,
        // 127.25 is set so the next save has a location to tag.
        shadowOf(camera.getApplication()).grantPermissions(asked);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.25);
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        CameraHost.createPreviewSurface(camera);
        CameraHost.drawPreviewFrame(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        CameraHost.idle();
        CameraHost.photoView(camera).getView().findViewById(R.id.btn_delete_or_save).performClick();
        Cursor row = camera.getContentResolver().query(AppSettings.readLastCaptureUri(camera),
                null, null, null, null);
        assertTrue(row.moveToFirst());
        // A tolerance of 0 demands exactly the coordinates set above.
        assertEquals(37.5, row.getDouble(row.getColumnIndex(MediaStore.Images.Media.LATITUDE)), 0);
        assertEquals(127.25, row.getDouble(row.getColumnIndex(MediaStore.Images.Media.LONGITUDE)),
                0);
    }
}
