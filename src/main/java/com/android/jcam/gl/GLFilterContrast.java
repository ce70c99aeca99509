/*
 * Raises or lowers contrast. The percent becomes a factor once in the constructor, and that factor
 * goes to the contrast uniform before each draw at the location found in onInit.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Contrast: scales the distance from mid grey.
 */
public class GLFilterContrast extends GLFilterBase {
    /**
     * Each channel moves away from 0.5 by the factor: with 1.4, a value of 0.7 becomes 0.78 and
     * 0.3 becomes 0.22. Percent -100 gives factor 0, which is flat grey. The shader itself does
     * not clamp.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float contrast;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4((base.rgb - 0.5) * contrast + 0.5, base.a);\n" +
        "}";

    private float mContrast;
    private int mContrastLoc;

    /** Contrast change in percent: -20 gives 0.8 of the contrast, 40 gives 1.4. */
    public GLFilterContrast(int percent) {
        super(FRAGMENT_SHADER);
        mContrast = 1.0f + percent / 100.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mContrastLoc = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mContrastLoc, mContrast);
    }
}
