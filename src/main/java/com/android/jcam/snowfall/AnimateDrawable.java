package com.android.jcam.snowfall;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Draws another drawable moved by an animation, at the animation's state of the moment it is
 * drawn. The animation must be initialized and started by the owner.
 */
public class AnimateDrawable extends Drawable {
    private final Drawable mDrawable;
    private final Animation mAnimation;
    private final Transformation mTransformation = new Transformation();

    public AnimateDrawable(Drawable drawable, Animation animation) {
        mDrawable = drawable;
        mAnimation = animation;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and then restoring to this count keeps the animation's matrix off whatever the
        // canvas draws next.
        int count = canvas.save();
        // The Transformation is reused on every draw. Nothing here invalidates the drawable, so
        // the owner must redraw it for the motion to advance.
        mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
        canvas.concat(mTransformation.getMatrix());
        mDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }
}
