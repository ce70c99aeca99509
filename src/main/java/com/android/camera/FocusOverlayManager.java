package com.android.camera;

/**
 * The focus indicator side of the camera screen, driven by PhotoModule's focus handling.
 */
public class FocusOverlayManager {

    public interface FocusUI {
        boolean hasFaces();

        void clearFocus();

        void setFocusPosition(int x, int y);

        void onFocusStarted();

        void onFocusSucceeded(boolean timeout);

        void onFocusFailed(boolean timeout);

        void pauseFaceDetection();

        void resumeFaceDetection();
    }
}
