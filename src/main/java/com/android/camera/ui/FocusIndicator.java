package com.android.camera.ui;

/**
 * A view that shows the state of auto focus.
 */
public interface FocusIndicator {
    /**
     * Called when focusing begins; showSuccess or showFail ends it.
     */
    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();
}
