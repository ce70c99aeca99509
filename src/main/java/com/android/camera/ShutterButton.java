/*
 * Turns the button's press state and clicks into listener calls: each change of the pressed state
 * becomes a focus call, and each click made while the button is visible becomes a capture call.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter. Tells its listener when it is pressed or released (focus) and when it is clicked
 * (capture).
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        // drawableStateChanged also runs for other state changes, so comparing with the last
        // pressed value reports only real press and release edges.
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (mListener != null) {
                mListener.onShutterButtonFocus(pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // super.performClick runs first, so a plain click listener sees the click before the
        // capture; a button that is not VISIBLE still returns super's result but never captures.
        if (mListener != null && getVisibility() == VISIBLE) {
            mListener.onShutterButtonClick();
        }
        return result;
    }
}
