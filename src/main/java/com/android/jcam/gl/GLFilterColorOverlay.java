package com.android.jcam.gl;

/**
 * Overlay blend of a colour: multiplies the darks and screens the lights of the input.
 */
public class GLFilterColorOverlay extends GLFilterColor {
    /**
     * step(0.5, base) picks the screen form where the input is 0.5 or more, and the multiply form
     * below that.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "mix(2.0 * base.rgb * blend.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - blend.rgb), step(0.5, base.rgb))");

    public GLFilterColorOverlay(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
