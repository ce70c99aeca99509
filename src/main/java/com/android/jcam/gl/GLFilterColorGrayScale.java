package com.android.jcam.gl;

/**
 * Tinted greyscale: the colour's hue and saturation at the input's luminance.
 */
public class GLFilterColorGrayScale extends GLFilterColor {
    /**
     * The weights sum to 1, so an input equal to the colour returns the colour unchanged.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "clamp(blend.rgb + dot(base.rgb - blend.rgb, vec3(0.2125, 0.7154, 0.0721)), 0.0, 1.0)");

    public GLFilterColorGrayScale(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
