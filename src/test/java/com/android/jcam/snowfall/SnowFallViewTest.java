package com.android.jcam.snowfall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.android.camera.CameraHost;
import com.android.jcam.LauncherActivity;
import com.welsatia.s10cam.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * The snow behind the home screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnowFallViewTest {
    /** The six flake images (home_macroncolor1..6). */
    private static final int[] FLAKES = {0xF4A8D9, 0xA8F4D0, 0xF7E98E, 0xC9B6F2, 0xFFC2A3, 0x9FD8F5};

    private static void addFlakeColors(Bitmap frame, Set<Integer> found) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) continue;
            for (int flake : FLAKES) {
                if (Math.abs(Color.red(pixel) - Color.red(flake)) < 4
                        && Math.abs(Color.green(pixel) - Color.green(flake)) < 4
                        && Math.abs(Color.blue(pixel) - Color.blue(flake)) < 4) {
                    found.add(flake);
                }
            }
        }
    }

    /** The home screen's snow, drawn frame by frame for a minute, shows each of its six flakes. */
    @Test
    public void homeScreenSnowFallsWithTheSixFlakes() {
        LauncherActivity home = CameraHost.launchHome().get();
        SnowFallView snow = (SnowFallView) home.findViewById(R.id.home_snow_fall);
        Bitmap frame = Bitmap.createBitmap(snow.getWidth(), snow.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        Set<Integer> found = new HashSet<Integer>();
        for (int i = 1; i <= 600; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            frame.eraseColor(Color.TRANSPARENT);
            snow.draw(canvas);
            if (i % 10 == 0) addFlakeColors(frame, found);
        }
        assertEquals(FLAKES.length, found.size());
    }
}
