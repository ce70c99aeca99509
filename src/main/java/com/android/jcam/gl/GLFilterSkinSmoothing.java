package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Skin smoothing in one pass: an edge-keeping blur over two rings of samples (3 and 6 texels
 * out; samples that differ much from the centre count less), mixed with the input by the
 * strength (times the strength value when supportValueRange is set).
 */
public class GLFilterSkinSmoothing extends GLFilterTexelSampling {
    /**
     * There are 16 samples at steps of pi/8. Even i sit 3 texels out and odd i sit 6, so the two
     * rings interleave. A sample 0.25 or more away in colour gets weight 0. The centre always
     * counts 1, so total never falls below 1.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform highp float texelWidthOffset;\n" +
        "uniform highp float texelHeightOffset;\n" +
        "uniform float strength;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec3 sum = base.rgb;\n" +
        "    float total = 1.0;\n" +
        "    for (int i = 0; i < 16; i++) {\n" +
        "        float angle = float(i) * 0.3926991;\n" +
        "        float radius = 3.0 + 3.0 * mod(float(i), 2.0);\n" +
        "        highp vec2 offset = vec2(cos(angle) * texelWidthOffset, sin(angle) * texelHeightOffset) * radius;\n" +
        "        vec3 around = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n" +
        "        float weight = 1.0 - min(distance(around, base.rgb) * 4.0, 1.0);\n" +
        "        sum += around * weight;\n" +
        "        total += weight;\n" +
        "    }\n" +
        "    gl_FragColor = vec4(mix(base.rgb, sum / total, strength), base.a);\n" +
        "}";

    private final float mStrength;
    private int mStrengthLoc;

    public GLFilterSkinSmoothing(float strength) {
        super(FRAGMENT_SHADER);
        mStrength = strength;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mStrengthLoc = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The strength value scales the mix on every draw, and 0 returns the input.
        setFloat(mStrengthLoc, mStrength * getValue());
    }
}
