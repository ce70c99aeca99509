/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
 * served by a registry and needs the YouTube app. Only the members MovieActivity calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    void addFullscreenControlFlag(int flag);

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    int getFullscreenControlFlags();

    void setFullscreenControlFlags(int flags);
}
