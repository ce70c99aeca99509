/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
 * served by a registry and needs the YouTube app. Only the members MovieActivity calls.
 * The base activity of player screens: here a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * This is empty, unlike the library's base, which ties its player views to the activity's
 * lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
