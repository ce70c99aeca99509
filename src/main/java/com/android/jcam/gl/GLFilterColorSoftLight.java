package com.android.jcam.gl;

/**
 * Soft light blend of a colour, or of a gradient between two colours: lightens the input where
 * the colour is light and darkens it where the colour is dark, gently.
 */
public class GLFilterColorSoftLight extends GLFilterTwoColor {
    /**
     * With colour b and input a this is (1 - 2b)·a² + 2b·a. A colour of 0.5 leaves the input as
     * is, and an input of 0.5 under a colour of 1 gives 0.75.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "(1.0 - 2.0 * blend.rgb) * base.rgb * base.rgb + 2.0 * blend.rgb * base.rgb");

    public GLFilterColorSoftLight(int color) {
        // The one colour is passed as both ends of the gradient.
        this(color, color, GradationDirection.HORIZONTAL);
    }

    public GLFilterColorSoftLight(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER, color, color2, direction);
    }
}
