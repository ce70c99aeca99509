package com.android.jcam.gl;

/**
 * Exclusion blend of a colour: like a soft difference, a dark colour shifts the input little.
 */
public class GLFilterBlendExclusion extends GLFilterColor {
    /**
     * Per channel b + c - 2bc: black leaves the input unchanged, white inverts it.
     */
    public static final String FRAGMENT_SHADER = blendShader(
        "base.rgb + blend.rgb - 2.0 * base.rgb * blend.rgb");

    public GLFilterBlendExclusion(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
