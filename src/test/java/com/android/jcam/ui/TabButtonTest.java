/*
 * Checks that the multi-capture submenu's tabs swap their selected look on click. It opens the
 * camera through CameraHost, then opens the submenu, then compares each tab's title color and
 * underbar color before and after tapping the filter tab, on a fixed 360x640 dp xhdpi screen.
 */
package com.android.jcam.ui;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraHost;
import com.welsatia.s10cam.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The tabs of the camera's screen layout submenu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TabButtonTest {

    /**
     * The title must carry the given color exactly. The underbar's ColorDrawable must match that
     * color only when it is j_violet and must be 0 otherwise, so assertLook(filter, gray) expects
     * a bar color of 0.
     */
    private static void assertLook(TabButton tab, int color) {
        assertEquals(color, ((TextView) tab.findViewById(R.id.tab_title)).getCurrentTextColor());
        int bar = ((ColorDrawable) tab.findViewById(R.id.tab_underbar).getBackground()).getColor();
        assertEquals(color == tab.getResources().getColor(R.color.j_violet) ? color : 0, bar);
    }

    @Test
    public void selectedTabIsVioletWithItsUnderbar() {
        CameraHost.setUpDevice();
        CameraActivity camera = CameraHost.openCamera();
        camera.findViewById(R.id.btn_multicapture).performClick();
        TabButton capture = (TabButton) camera.findViewById(R.id.tab_multicapture);
        TabButton filter = (TabButton) camera.findViewById(R.id.tab_multifilter);
        assertEquals(camera.getString(R.string.cam_multi_capture), capture.getTitle());
        int violet = camera.getResources().getColor(R.color.j_violet);
        int gray = camera.getResources().getColor(R.color.j_gray);
        assertLook(capture, violet);
        assertLook(filter, gray);

        // Tapping filter moves the selection, so the two tabs trade looks: capture turns gray with
        // an empty underbar and filter turns violet.
        filter.performClick();
        assertLook(capture, gray);
        assertLook(filter, violet);
    }
}
