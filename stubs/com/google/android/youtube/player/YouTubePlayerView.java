/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
 * served by a registry and needs the YouTube app. Only the members MovieActivity calls.
 * The player view plays nothing: initialize hands the listener a player that keeps the video,
 * style and flags it is given.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    String videoId;
    YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;
    int flags;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // It succeeds at once, whatever the key; the library answers later and may fail.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void addFullscreenControlFlag(int flag) {
                flags |= flag;
            }

            @Override
            public void loadVideo(String id) {
                videoId = id;
            }

            @Override
            public void setPlayerStyle(PlayerStyle s) {
                style = s;
            }

            @Override
            public int getFullscreenControlFlags() {
                return flags;
            }

            @Override
            public void setFullscreenControlFlags(int f) {
                flags = f;
            }
        }, false);
    }
}
