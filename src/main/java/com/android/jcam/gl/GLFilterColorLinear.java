package com.android.jcam.gl;

/**
 * Linear burn blend of a colour: adds the colour and takes one away, so a light colour tints the
 * input gently and a dark one darkens it.
 */
public class GLFilterColorLinear extends GLFilterColor {
    /**
     * Linear burn is base + colour - 1, floored at 0. For example, 0.8 + 0.5 - 1 gives 0.3, and
     * any sum below 1 gives black.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "max(base.rgb + blend.rgb - 1.0, 0.0)");

    public GLFilterColorLinear(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
