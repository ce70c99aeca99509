/*
 * Wires the home screen to its helpers. An orientation listener, enabled in onResume and disabled
 * in onPause, passes each device angle through CameraUtil.roundOrientation and hands the result to
 * the snow view. The gallery button starts a system image pick whose answer comes back in
 * onActivityResult. The picked uri is then forwarded to CameraActivity with
 * PhotoViewFragment.VIEW_ACTION.
 */
package com.android.jcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.View;

import com.android.camera.CameraActivity;
import com.android.camera.util.CameraUtil;
import com.android.jcam.snowfall.SnowFallView;
import com.welsatia.s10cam.selfie.R;

/**
 * The home screen: snow falling behind a camera button, which opens the camera, and a gallery
 * button, which picks a picture to open in the camera's photo view. A loading screen covers it
 * for a moment on start unless the extra show_loading_screen is false.
 */
public class LauncherActivity extends Activity {

    /**
     * A missing extra counts as true, so only an explicit false skips the loading screen.
     */
    public static final String KEY_SHOW_LOADING_SCREEN = "show_loading_screen";
    private static final int LOADING_SCREEN_DURATION = 1500; // msec

    private OrientationEventListener mOrientationListener;
    /**
     * The last orientation sent to the snow view, starting at 0; roundOrientation also gets it as
     * the previous value for each new angle.
     */
    private int mOrientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        final SnowFallView snowFall = (SnowFallView) findViewById(R.id.home_snow_fall);
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener reports ORIENTATION_UNKNOWN when the device lies close to flat;
                // returning keeps the last orientation instead of passing that value on.
                if (orientation == ORIENTATION_UNKNOWN) return;
                mOrientation = CameraUtil.roundOrientation(orientation, mOrientation);
                snowFall.setDeviceOrientation(mOrientation);
            }
        };

        final View loadingScreen = findViewById(R.id.home_loading_screen);
        if (getIntent().getBooleanExtra(KEY_SHOW_LOADING_SCREEN, true)) {
            loadingScreen.setVisibility(View.VISIBLE);
            // Posting on the view runs the fade on the UI thread once LOADING_SCREEN_DURATION has
            // passed.
            loadingScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraUtil.fadeOut(loadingScreen);
                }
            }, LOADING_SCREEN_DURATION);
        }

        findViewById(R.id.btn_home_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LauncherActivity.this, CameraActivity.class));
            }
        });

        findViewById(R.id.btn_home_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Uses PhotoViewFragment's request code so that onActivityResult can recognise
                // this pick.
                startActivityForResult(intent, PhotoViewFragment.REQ_CODE_GALLERY_PICK);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation updates arrive only while the activity is resumed; onPause disables them
        // again.
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri are ignored; only a real pick opens
        // CameraActivity with the picked uri as its data.
        if (requestCode == PhotoViewFragment.REQ_CODE_GALLERY_PICK && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            startActivity(new Intent(PhotoViewFragment.VIEW_ACTION, data.getData(), this,
                    CameraActivity.class));
        }
    }
}
