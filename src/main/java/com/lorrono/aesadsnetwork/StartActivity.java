package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.Intent;

/**
 * Starts another app: its launcher screen when it is installed, otherwise its store page.
 */
public class StartActivity {

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            com.elsavik.dialog.ElsaVikDialog.openPlayStore(context, packageName);
        }
    }
}
