/*
 * Sharpens with texel sampling. The percent is fixed at construction, onInit finds the sharpness
 * uniform, and onPreDraw uploads the sharpness times getValue() before each draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Sharpen: each pixel minus the mean of its four neighbours, times the sharpness, is added to
 * it.
 */
public class GLFilterSharpen extends GLFilterTexelSampling {
    /**
     * Works as base + sharpness * (4 * base - around). With sharpness 0.5, a centre of 0.6 whose
     * four neighbours are 0.4 gives 0.6 + 0.5 * (2.4 - 1.6) = 1.0. Flat areas, where around equals
     * 4 * base, are unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform highp float texelWidthOffset;\n" +
        "uniform highp float texelHeightOffset;\n" +
        "uniform float sharpness;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    highp vec2 dx = vec2(texelWidthOffset, 0.0);\n" +
        "    highp vec2 dy = vec2(0.0, texelHeightOffset);\n" +
        "    vec3 around = texture2D(inputImageTexture, textureCoordinate - dx).rgb\n" +
        "            + texture2D(inputImageTexture, textureCoordinate + dx).rgb\n" +
        "            + texture2D(inputImageTexture, textureCoordinate - dy).rgb\n" +
        "            + texture2D(inputImageTexture, textureCoordinate + dy).rgb;\n" +
        "    vec3 sharp = base.rgb * (1.0 + 4.0 * sharpness) - around * sharpness;\n" +
        "    gl_FragColor = vec4(clamp(sharp, 0.0, 1.0), base.a);\n" +
        "}";

    private final float mSharpness;
    private int mSharpnessLoc;

    /** Sharpness in percent: 10 gives 0.1, 50 gives 0.5 (times the strength value when supportValueRange is set). */
    public GLFilterSharpen(int percent) {
        super(FRAGMENT_SHADER);
        // 100 maps to 1.0. A negative percent gives a negative sharpness, which pulls pixels
        // toward their neighbours' mean and softens instead.
        mSharpness = percent / 100.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSharpnessLoc = GLES20.glGetUniformLocation(getProgram(), "sharpness");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Scaled at each draw, so a value of 0 sends a sharpness of 0 and leaves the input as it
        // is.
        setFloat(mSharpnessLoc, mSharpness * getValue());
    }
}
