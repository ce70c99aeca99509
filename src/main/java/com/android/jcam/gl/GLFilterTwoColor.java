package com.android.jcam.gl;

/**
 * A colour filter whose blend colour is a gradient from one colour to another.
 */
public class GLFilterTwoColor extends GLFilterColor {
    /** HORIZONTAL: the gradient runs along x (direction 0); VERTICAL: along y (direction 1). */
    public enum GradationDirection {
        HORIZONTAL, VERTICAL
    }

    public GLFilterTwoColor(String fragmentShader, int color, int color2, GradationDirection direction) {
        super(fragmentShader);
        setColor(color);
        mColor2 = toRgba(color2);
        // The stored direction is the enum ordinal (HORIZONTAL 0, VERTICAL 1), so reordering the
        // constants changes it.
        mDirection = direction.ordinal();
    }
}
