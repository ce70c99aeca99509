package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Gamma: out = in ^ (1 / gamma), so a gamma above 1 lightens the mid tones.
 */
public class GLFilterGamma extends GLFilterBase {
    /**
     * The gamma must not be 0, since the shader takes 1.0 / gamma. With gamma 1.6, 0.25 becomes
     * 0.25^0.625 ≈ 0.42. Black and white never move.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float gamma;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4(pow(base.rgb, vec3(1.0 / gamma)), base.a);\n" +
        "}";

    private float mGamma;
    private int mGammaLoc;

    /** Gamma as a percent above 1: 60 gives gamma 1.6. */
    public GLFilterGamma(int percent) {
        // A percent of 0 gives gamma 1, which changes nothing. A percent of -100 gives gamma 0,
        // which the shader cannot divide by.
        this(1.0f + percent / 100.0f);
    }

    /** Gamma as is, e.g. 1.7. */
    public GLFilterGamma(float gamma) {
        super(FRAGMENT_SHADER);
        mGamma = gamma;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mGammaLoc = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mGammaLoc, mGamma);
    }
}
