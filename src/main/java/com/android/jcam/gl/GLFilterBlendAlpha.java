/*
 * Keeps the mix share in a field and sends it to the shader each frame. onInit looks up the
 * mixturePercent uniform once the program exists, and onPreDraw sets it, so setMix takes effect at
 * the next draw. The output keeps the first input's alpha.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Mixes the second input over the first: out = mix(input 0, input 1, mix).
 */
public class GLFilterBlendAlpha extends GLFilterTwoInput {
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "uniform float mixturePercent;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n" +
        "    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, mixturePercent), base.a);\n" +
        "}";

    private float mMix;
    private int mMixLoc;

    /**
     * With mix 0.25, each channel is 75% of input 0 and 25% of input 1.
     */
    public GLFilterBlendAlpha(float mix) {
        super(FRAGMENT_SHADER);
        mMix = mix;
    }

    /** Sets the share of the second input, 0..1. */
    public void setMix(float mix) {
        mMix = mix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mMixLoc = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mMixLoc, mMix);
    }
}
