/*
 * Robolectric tests that drive a started camera through real captures and check the photo view
 * shown afterwards. Each test first writes any preference or installs any fake package, then calls
 * capture, which opens the camera once per test instance and presses the shutter. Control then
 * passes to the photo view's buttons and submenus, and the results are read back from the
 * displayed bitmap, the saved picture, started intents or stored settings. The last test reaches
 * the photo view through the home screen's gallery pick instead of the shutter.
 */
package com.android.jcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraHost;
import com.android.camera.Storage;
import com.android.jcam.submenu.SnsManager;
import com.android.jcam.submenu.SnsMenu;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.MultiToggleButton;
import com.android.jcam.ui.SubMenuContainer;
import com.welsatia.s10cam.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo view after a capture: the logo, the frame lines of a multi-capture and sharing; and
 * a picked picture that can't be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoViewTest {
    /**
     * Kept across capture calls within one test, so a later capture reuses the open camera; it
     * stays null in the gallery test until follow assigns it.
     */
    private CameraActivity camera;

    @Before
    public void setUp() {
        CameraHost.setUpDevice();
    }

    /** Takes `shots` pictures and returns the photo view that shows them. */
    private View capture(int shots) throws Exception {
        // Only the first call opens the camera and makes its preview surface; the second capture
        // in the share test, after onBackPressed, reuses the same activity.
        if (camera == null) {
            camera = CameraHost.openCamera();
            CameraHost.createPreviewSurface(camera);
        }
        final View shutter = camera.findViewById(R.id.shutter_button);
        // After each press the loop waits until the shutter is enabled again before pressing once
        // more, so that every press counts as one shot of a multi-cell layout.
        for (int i = 0; i < shots; i++) {
            shutter.performClick();
            CameraHost.idleUntil(() -> shutter.isEnabled());
        }
        // The photo view is awaited once, after all shots; the final idle runs pending main-looper
        // work before its view is returned.
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        CameraHost.idle();
        return CameraHost.photoView(camera).getView();
    }

    /**
     * Reads the bitmap set on the photoView image; the cast throws ClassCastException if the
     * drawable is not a BitmapDrawable.
     */
    private static Bitmap shown(View photoView) {
        ImageView view = (ImageView) photoView.findViewById(R.id.photoView);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int item(View photoView, int id) {
        return ((ImageMenuView) photoView.findViewById(id)).getItem().mId;
    }

    /**
     * Compares red, green and blue with a tolerance below 12 each and ignores alpha; for example,
     * expected E65CA6 against actual E05AAB differs by 6, 2 and 5, so it passes.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x is not %08x", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void pickedLogoIsDrawnBottomRightOfSavedPicture() throws Exception {
        // commit writes the preference synchronously, so it is stored before the capture.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("app_pref_settings_logo_key", true).commit();
        View photoView = capture(1);

        photoView.findViewById(R.id.photo_logo).performClick();
        assertEquals(View.VISIBLE, photoView.findViewById(R.id.submenu_logo).getVisibility());
        ViewGroup logos = ((SubMenuContainer) photoView.findViewById(R.id.logo_container))
                .getContainerView();
        // Child 5 is the sixth logo in the submenu, and its index is what gets stored.
        CameraHost.tap(logos.getChildAt(5));
        assertEquals(5, AppSettings.readLogoIndex(camera));

        // macaron_logo_5 (100x50, pink) scaled by 480/950, 9 px from the right and bottom edges
        int pink = 0xFFE65CA6;
        // With the scale in the comment above, the logo is about 100 × 480 / 950 ≈ 50 px wide and
        // ends 9 px from the right edge of a 480-wide picture, spanning roughly x 420 to 471. So x
        // 446 is inside it, and x 400 is left of it, where the shown bitmap stays fully
        // transparent.
        assertEquals(pink, shown(photoView).getPixel(446, 618));
        assertEquals(0, shown(photoView).getPixel(400, 618));

        View save = photoView.findViewById(R.id.btn_delete_or_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        // Saving stores the composed picture under the last-capture URI. JPEG rounding is why the
        // saved pixels are compared with assertColor, and a pixel that was transparent on screen
        // reads back as black.
        save.performClick();
        Uri saved = AppSettings.readLastCaptureUri(camera);
        Bitmap picture = BitmapFactory.decodeStream(
                camera.getContentResolver().openInputStream(saved));
        assertColor(pink, picture.getPixel(446, 618));
        assertColor(Color.BLACK, picture.getPixel(400, 618));
    }

    @Test
    public void photoFrameDrawsNoneWhiteOrBlackLinesOnMultiCapture() throws Exception {
        // Value 1 selects a two-cell layout, so capture(2) fills both cells.
        AppSettings.writeMultiCapture(RuntimeEnvironment.getApplication(), 1); // 2 by 1
        View photoView = capture(2);

        MultiToggleButton frame = (MultiToggleButton) photoView.findViewById(R.id.btn_photo_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The toggle cycles through three icons, so i % 3 maps the fourth state back to the first
        // icon, matching the fourth expected line colour, which is 0 again.
        TypedArray icons = camera.getResources().obtainTypedArray(R.array.cam_photo_frame_icons);
        // Samples the middle column, where the line between the two cells lies, the left edge, and
        // a quarter-width point inside the first cell that must stay 0 in every state; for a
        // 480-wide bitmap these are x 240, 0 and 120.
        int middle = shown(photoView).getWidth() / 2;
        int y = shown(photoView).getHeight() / 2;
        int[] lines = {0, Color.WHITE, Color.BLACK, 0};
        for (int i = 0; i < lines.length; i++) {
            // The first pass checks the initial state, so no click is made before it.
            if (i > 0) frame.performClick();
            assertEquals(icons.getResourceId(i % 3, 0),
                    shadowOf(frame.getDrawable()).getCreatedFromResId());
            assertEquals(lines[i], shown(photoView).getPixel(middle, y));
            assertEquals(lines[i], shown(photoView).getPixel(0, y));
            assertEquals(0, shown(photoView).getPixel(middle / 2, y));
        }
        icons.recycle();
    }

    /**
     * Registers a minimal PackageInfo with Robolectric's package manager, so the package counts as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareShowsInstalledTargetsAndSendsTheJpegThroughFileProvider() throws Exception {
        // With two targets installed, the row holds the plain share entry and these two, and the
        // fourth button is hidden.
        install("com.instagram.android");
        install("com.kakao.talk");
        View photoView = capture(1);

        // the plain share entry, then the installed targets in the default order
        assertEquals(SnsMenu.SNS_SHARE, item(photoView, R.id.btn_share1));
        assertEquals(SnsMenu.SNS_INSTAGRAM, item(photoView, R.id.btn_share2));
        assertEquals(SnsMenu.SNS_KAKAOTALK, item(photoView, R.id.btn_share3));
        assertEquals(View.GONE, photoView.findViewById(R.id.btn_share4).getVisibility());

        // Tapping a target writes a 480-wide JPEG to share-temp.jpg in the external cache and
        // sends it by ACTION_SEND to that package as a content URI under the app's file provider.
        // That target also moves to the front of the stored SNS list.
        CameraHost.tap(photoView.findViewById(R.id.btn_share3));
        File shared = new File(camera.getExternalCacheDir(), "share-temp.jpg");
        assertEquals(480, BitmapFactory.decodeFile(shared.getPath()).getWidth());
        Intent send = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.kakao.talk", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welsatia.s10cam.selfie.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/share-temp.jpg"));
        assertEquals(SnsMenu.SNS_KAKAOTALK,
                (int) SnsManager.getSnsList(camera, SnsMenu.ITEMS).get(0));

        // next time: the saved order, and with more than four targets the fourth is "more"
        install("com.facebook.katana");
        install("com.whatsapp");
        install("jp.naver.line.android");
        camera.onBackPressed();
        CameraHost.idle();
        photoView = capture(1);
        assertEquals(SnsMenu.SNS_KAKAOTALK, item(photoView, R.id.btn_share1));
        assertEquals(SnsMenu.SNS_SHARE, item(photoView, R.id.btn_share2));
        assertEquals(SnsMenu.SNS_FACEBOOK, item(photoView, R.id.btn_share3));
        assertEquals(SnsMenu.SNS_MORE, item(photoView, R.id.btn_share4));
        // The "more" submenu lists the three targets that did not fit, with the first of them
        // leading.
        CameraHost.tap(photoView.findViewById(R.id.btn_share4));
        assertEquals(View.VISIBLE, photoView.findViewById(R.id.submenu_sns).getVisibility());
        ViewGroup more = ((SubMenuContainer) photoView.findViewById(R.id.sns_container))
                .getContainerView();
        assertEquals(3, more.getChildCount());
        assertEquals(SnsMenu.SNS_INSTAGRAM, ((ImageMenuView) more.getChildAt(0)).getItem().mId);

        // the plain share entry asks which app through the chooser
        CameraHost.tap(photoView.findViewById(R.id.btn_share2));
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, wrapped.getAction());
        assertEquals(null, wrapped.getPackage());
    }

    @Test
    public void pickedPictureThatCannotBeDecodedClosesThePhotoView() throws Exception {
        // a JPEG whose EXIF turns it by 90 degrees but which holds no image
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
                'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
        LauncherActivity home = CameraHost.launchHome().get();
        // Stored as a 300x400 image; reading the EXIF gives a rotation of 90 even though the data
        // holds no decodable image.
        Uri picked = Storage.addImage(home.getContentResolver(), "broken", 0, jpeg, 300, 400);
        assertEquals(90, ImageLoader.getMetadataRotation(home, picked));

        // The gallery button starts an activity for result. Feeding RESULT_OK with the stored URI
        // back makes the home screen start the camera activity, which follow then returns.
        home.findViewById(R.id.btn_home_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        camera = CameraHost.follow(home, CameraActivity.class).get();
        // Waits for the cannot_load_image toast, then idles once more so that the photo view has
        // closed before the null check.
        CameraHost.idleUntil(() -> camera.getString(R.string.cannot_load_image)
                .equals(ShadowToast.getTextOfLatestToast()));
        CameraHost.idle();
        assertNull(CameraHost.photoView(camera));
    }
}
