/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
 * served by a registry and needs the YouTube app. Only the members MovieActivity calls.
 * The intent names the video by the YouTube app's own scheme; nothing here plays it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        // The key, start time, autoplay and lightbox mode are dropped; the library's intent
        // carries them.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
    }
}
