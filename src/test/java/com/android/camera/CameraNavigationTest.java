/*
 * Covers leaving and re-entering the camera screen: the settings screen changes how a capture is
 * handled, the home screen's gallery picks a picture and opens it in the camera screen, and back
 * and home close a submenu and then return to the launcher. Each activity started by a click is
 * taken from the starting activity's shadow, either through CameraHost.follow or by reading the
 * next started intent.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;

import com.android.jcam.AppSettings;
import com.android.jcam.LauncherActivity;
import com.android.jcam.PhotoViewFragment;
import com.welsatia.s10cam.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, the gallery and home buttons and back, from the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraNavigationTest {

    @Before
    public void setUp() {
        CameraHost.setUpDevice();
    }

    /**
     * Settings switched off "show after capture" and on "touch capture" and "hide clear": a tap on
     * the preview takes the picture, which goes straight to the gallery thumbnail; the gallery
     * button then shows it.
     */
    @Test
    public void settingsChangeWhatTheCameraDoes() throws Exception {
        // The camera screen is built straight from an empty intent, not through the launcher, so
        // CameraHost.follow can catch the settings screen it starts.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(
                CameraActivity.class, new Intent()).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.btn_setting).performClick();
        AppSettings settings = CameraHost.follow(camera, AppSettings.class).get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Clicking each top-level preference once by position toggles it; the assertions below
        // record the state one pass must leave.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            screen.onItemClick(null, null, i, 0);
        }
        assertTrue(AppSettings.getBoolean(camera, "app_pref_settings_logo_key"));
        assertTrue(AppSettings.readTouchCapture(camera));
        assertFalse(AppSettings.readShowAfterCapture(camera));
        assertTrue(AppSettings.readClearHidden(camera));

        // The pause and resume cycle runs the activity's resume path again after the settings
        // change, before the preview surface is created.
        controller.pause().resume();
        CameraHost.createPreviewSurface(camera);
        View preview = camera.findViewById(R.id.render_overlay);
        // The tap lands at the centre of the overlay; with touch capture on, it must take the
        // picture.
        CameraHost.tap(preview, preview.getWidth() / 2f, preview.getHeight() / 2f);
        ImageView thumb = (ImageView) camera.findViewById(R.id.preview_thumb);
        CameraHost.idleUntil(() -> thumb.getVisibility() == View.VISIBLE);
        // With show-after-capture off, no photo view opens and only the thumbnail shows the
        // capture.
        assertEquals(null, CameraHost.photoView(camera));
        assertEquals(View.GONE, camera.findViewById(R.id.btn_clear).getVisibility());

        camera.findViewById(R.id.btn_gallery).performClick();
        // The condition needs both the fragment and a decoded BitmapDrawable, so a photo view that
        // is attached but still empty keeps the loop going.
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null && ((ImageView) CameraHost.photoView(camera)
                .getView().findViewById(R.id.photoView)).getDrawable() instanceof BitmapDrawable);
        assertEquals(AppSettings.readLastCaptureUri(camera),
                CameraHost.photoView(camera).getArguments().getParcelable(PhotoViewFragment.KEY_SOURCE_URI));
    }

    @Test
    public void homeGalleryOpensPickedPictureInCamera() {
        LauncherActivity home = CameraHost.launchHome().get();
        home.findViewById(R.id.btn_home_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The pick result is delivered by hand with the chosen content URI as its data; the home
        // screen must forward that URI to the camera screen with the view action.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(PhotoViewFragment.VIEW_ACTION, view.getAction());
        assertEquals(picked, view.getData());
    }

    @Test
    public void backClosesSubMenuFirstAndHomeReturnsToLauncher() {
        CameraActivity camera = CameraHost.openCamera();
        View filterMenu = camera.findViewById(R.id.submenu_filter);
        camera.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, filterMenu.getVisibility());

        // The first back press must only close the open submenu and leave the activity running.
        camera.onBackPressed();
        assertTrue(filterMenu.getVisibility() != View.VISIBLE);
        assertFalse(camera.isFinishing());

        camera.findViewById(R.id.btn_home).performClick();
        assertTrue(camera.isFinishing());
        Intent home = shadowOf(camera).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // With a default of true, the assertion passes only if the extra is present and false.
        assertFalse(home.getBooleanExtra(LauncherActivity.KEY_SHOW_LOADING_SCREEN, true));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, home)
                .setup().get();
        assertEquals(View.GONE, launcher.findViewById(R.id.home_loading_screen).getVisibility());
    }
}
