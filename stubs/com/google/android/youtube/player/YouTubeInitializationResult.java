/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
 * served by a registry and needs the YouTube app. Only the members MovieActivity calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING, INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // It only shows the value's name with OK, unlike the library's dialog, which offers to
        // install or update YouTube.
        return new AlertDialog.Builder(activity).setMessage(toString()).setPositiveButton(android.R.string.ok, null).create();
    }
}
