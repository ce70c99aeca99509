package com.android.camera;

/**
 * The screen indicator side of location recording.
 */
public class LocationManager {

    public interface Listener {
        void showGpsOnScreenIndicator(boolean hasSignal);

        void hideGpsOnScreenIndicator();
    }
}
