package com.android.jcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.camera.CameraHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The camera's start (not part of the test run): launches the camera's home screen by its
 * launcher intent, runs the looper until the loading screen is gone, writes
 * target/camera-start.png and prints its texts.
 *   mvn -o -B test -Dtest=CameraStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraStart {
    @Test
    public void start() throws Exception {
        LauncherActivity home = CameraHost.launchHome().get();
        // 3000 ms of looper time lets the loading screen go away before the shot is drawn.
        CameraHost.advance(3000);
        View root = home.getWindow().getDecorView();
        // The shot has the size the decor view was laid out at for the configured screen.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, which Maven sets to the project
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/camera-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== camera start: target/camera-start.png (" + shot.getWidth() + "x"
                + shot.getHeight() + ")");
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A hidden view is skipped together with all its children.
        if (!v.isShown()) return;
        // Empty texts are skipped, so only visible, non-empty texts are printed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
