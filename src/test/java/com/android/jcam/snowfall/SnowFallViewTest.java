/*
 * Two tests of the home screen's snow view. The first draws sixty seconds of frames onto a
 * transparent bitmap and collects the flake colours seen. The second installs a fake accelerometer
 * before launching home, sends two orientation readings more than a second apart, and then reads
 * the view's private coords and drawables. From those it works out where each flake's animation
 * starts.
 */
package com.android.jcam.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.android.camera.CameraHost;
import com.android.jcam.LauncherActivity;
import com.welsatia.s10cam.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The snow behind the home screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnowFallViewTest {
    /** The six flake images (home_macroncolor1..6). */
    private static final int[] FLAKES = {0xF4A8D9, 0xA8F4D0, 0xF7E98E, 0xC9B6F2, 0xFFC2A3, 0x9FD8F5};

    /**
     * Reads the whole frame with one getPixels call and skips fully transparent pixels. A pixel
     * within 3 of a flake colour on each channel adds that flake, and the set counts repeats once;
     * for example, F2A9DA matches F4A8D9 with differences of 2, 1 and 1.
     */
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
        // 600 frames of 100 ms each make 60 s, and every tenth frame is scanned, which gives 60
        // scans. eraseColor clears the bitmap so that each scan sees only the current frame.
        for (int i = 1; i <= 600; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            frame.eraseColor(Color.TRANSPARENT);
            snow.draw(canvas);
            if (i % 10 == 0) addFlakeColors(frame, found);
        }
        assertEquals(FLAKES.length, found.size());
    }

    /**
     * Held on its left side for over a second, the phone's orientation reports (through the home
     * screen's own listener) make the snow rebuild: every flake now starts left of the view.
     */
    @Test
    public void heldOnItsLeftSideTheSnowEntersFromTheLeft() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The sensor is added before home is launched, so it exists when the home screen's
        // listener registers.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        LauncherActivity home = CameraHost.launchHome().get();
        SnowFallView snow = (SnowFallView) home.findViewById(R.id.home_snow_fall);

        // Gravity along the x axis, swaying a degree: OrientationEventListener reports 89, then 91.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0.2f, 0}).build());
        Thread.sleep(1100); // the view times the reports with the wall clock
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, -0.2f, 0}).build());

        // coords holds each flake's base x and y by the same index as drawables. The start point
        // is the base plus translation entries 2 and 5 of the animation matrix at the current
        // animation time; for example, base (-40, 100) plus (5, 20) gives (-35, 120), which
        // passes.
        int[][] coords = ReflectionHelpers.getField(snow, "coords");
        List<Object> flakes = ReflectionHelpers.getField(snow, "drawables");
        assertTrue(flakes.size() > 0);
        Transformation start = new Transformation();
        float[] matrix = new float[9];
        for (int i = 0; i < flakes.size(); i++) {
            Animation fall = ReflectionHelpers.getField(flakes.get(i), "mAnimation");
            fall.getTransformation(AnimationUtils.currentAnimationTimeMillis(), start);
            start.getMatrix().getValues(matrix);
            float x = coords[i][0] + matrix[2], y = coords[i][1] + matrix[5];
            assertTrue("flake " + i + " starts at " + x + ", " + y,
                    x < 0 && y >= 0 && y < snow.getHeight());
        }
    }
}
