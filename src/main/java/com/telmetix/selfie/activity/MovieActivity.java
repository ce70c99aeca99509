/*
 * Reads a stored video address from PreferData, takes the video ID out of it and hands the ID to
 * the YouTube standalone player through an intent started in onCreate. The isPause flag is set in
 * onPause, so when the user comes back from that player, onResume closes this activity. The class
 * also handles the player-initialization callbacks for the embedded YouTubePlayerView. On success
 * it loads the stored ID chromeless with custom fullscreen flags. On a user-recoverable failure it
 * shows the library's error dialog, and onActivityResult then retries initialization.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;

public class MovieActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private String YOUTUBE_VIDEO_CODE = "cOXf5iCLIJI";
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        // The ID is what follows "?v=" if that marker is present, for example "watch?v=XYZ" gives
        // "XYZ". Otherwise it is what follows the last "/", so ".../XYZ" gives "XYZ". If neither
        // is present, the value is used unchanged. Text after the ID in the "?v=" case, such as
        // more query parameters, is kept.
        String video = PreferData.getMovie();
        int index;
        if((index=video.indexOf("?v="))!=-1){
            video = video.substring(index+3);
            Debug.e(video);
        }else{
            if((index=video.lastIndexOf("/"))!=-1){
                video = video.substring(index+1);
            }
        }

        // Stored so onInitializationSuccess loads the same ID that the standalone player gets.
        YOUTUBE_VIDEO_CODE = video;

        YouTubePlayerView view = (YouTubePlayerView)findViewById(R.id.youtube_view);

        Debug.e(video);

        // The arguments after the video ID are start time 0 ms, autoplay on and lightbox mode off,
        // so the video plays full-screen at once.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(MovieActivity.this, "YOUR_YOUTUBE_API_KEY", video, 0, true, false);
        startActivity(intent);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Debug.e(errorReason.toString());
        // Only errors the user can resolve get a dialog; every other failure is only logged.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        }
    }

    @Override
    protected void onPause() {
        // Marks that the activity has left the foreground, such as when the standalone player
        // covers it.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first onResume after onCreate sees false, so the screen stays while the player
        // starts. Any later resume closes it.
        if(isPause)
            finish();

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When the player restored its own state, setup is skipped so the video is not loaded
        // again from the start.
        if (!wasRestored) {
            player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

            player.loadVideo(YOUTUBE_VIDEO_CODE);

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

            // The current flags are read and the landscape flag is ORed in, so the custom-layout
            // flag added above is kept.
            int controlFlags = player.getFullscreenControlFlags();
            controlFlags |= YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
            player.setFullscreenControlFlags(controlFlags);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This matches the request code given to getErrorDialog, so initialization is retried only
        // after the recovery dialog closes.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * The player view itself acts as the Provider used to initialize the player.
     */
    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }
}
