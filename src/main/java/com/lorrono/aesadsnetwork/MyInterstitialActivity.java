package com.lorrono.aesadsnetwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen promo of one app (extras APP_PCK and APP_URL_IMAGE from InterstitialLoader): a tap
 * on its image opens the app and closes the promo, back closes it.
 */
public class MyInterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appPackage = getIntent().getStringExtra("APP_PCK");

        ImageView image = new ImageView(this);
        setContentView(image);
        InterstitialLoader.imageLoader(this).displayImage(getIntent().getStringExtra("APP_URL_IMAGE"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.openApp(MyInterstitialActivity.this, appPackage);
                finish();
            }
        });
    }
}
