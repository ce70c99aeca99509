package com.android.camera;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowCamera;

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
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        CameraHost.idle();

        // 640x480 frames turned upright, in the 3:4 layout
        ImageView photo = (ImageView) CameraHost.photoView(camera).getView().findViewById(R.id.photoView);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());

        ImageView saveOrDelete = (ImageView) CameraHost.photoView(camera).getView()
                .findViewById(R.id.btn_delete_or_save);
        saveOrDelete.performClick();
        Uri saved = AppSettings.readLastCaptureUri(camera);
        Bitmap inGallery = BitmapFactory.decodeStream(
                camera.getContentResolver().openInputStream(saved));
        assertEquals(480, inGallery.getWidth());
        assertEquals(R.drawable.ic_delete, shadowOf(saveOrDelete.getDrawable()).getCreatedFromResId());

        saveOrDelete.performClick();
        CameraHost.idle();
        Cursor cursor = camera.getContentResolver().query(saved, null, null, null, null);
        assertEquals(0, cursor.getCount());
        assertNull(CameraHost.photoView(camera));
    }
}
