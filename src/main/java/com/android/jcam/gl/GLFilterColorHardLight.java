package com.android.jcam.gl;

/**
 * Hard light blend of a colour: multiplies where the colour is dark, screens where it is light.
 */
public class GLFilterColorHardLight extends GLFilterColor {
    /**
     * step() picks per channel: multiply below 0.5, screen from 0.5 up. Both give base at 0.5.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "mix(2.0 * base.rgb * blend.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - blend.rgb), step(0.5, blend.rgb))");

    public GLFilterColorHardLight(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
