package com.android.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the camera screen: the capture flash and the sub menus sliding in and out.
 */
public class AnimationManager {

    private static final int FLASH_DURATION = 300; // msec
    private static final int MENU_DURATION = 200; // msec

    /**
     * Shows the white overlay and fades it out.
     */
    public void startFlashAnimation(final View flashOverlay) {
        if (flashOverlay == null) return;

        // Cancelling keeps a running fade's end action from hiding the overlay shown here, since
        // end actions skip cancelled animations.
        flashOverlay.animate().cancel();
        // A fade that was cut short may have left the overlay part transparent.
        flashOverlay.setAlpha(1f);
        flashOverlay.setVisibility(View.VISIBLE);
        flashOverlay.animate().alpha(0f).setDuration(FLASH_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE once faded, so the invisible overlay takes no touches or layout.
                flashOverlay.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Slides the menu up from its bottom edge while fading it in, or fades it out.
     */
    public void startFilterMenuAnimation(View menu, boolean show) {
        if (menu == null) return;

        // true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        if (show) {
            // The menu starts 30% of its own height below its place and ends in place.
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f,
                    Animation.RELATIVE_TO_SELF, 0f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
        } else {
            // Without fillAfter the view snaps back to full alpha at the end; hiding it stays with
            // the caller.
            set.addAnimation(new AlphaAnimation(1f, 0f));
        }
        set.setDuration(MENU_DURATION);
        // Clearing first lets a quick toggle restart from the start.
        menu.clearAnimation();
        menu.startAnimation(set);
    }
}
