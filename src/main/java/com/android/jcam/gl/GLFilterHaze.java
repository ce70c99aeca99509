package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Haze: takes (a positive distance) or adds (a negative one) a white haze, growing along y by
 * the slope.
 */
public class GLFilterHaze extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float hazeDistance;\n" +
        "uniform float slope;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    float d = textureCoordinate.y * slope + hazeDistance;\n" +
        "    gl_FragColor = vec4(clamp((base.rgb - d) / (1.0 - d), 0.0, 1.0), base.a);\n" +
        "}";

    private final float mDistance;
    private final float mSlope;
    private int mDistanceLoc;
    private int mSlopeLoc;

    public GLFilterHaze() {
        this(0.2f);
    }

    public GLFilterHaze(float distance) {
        super(FRAGMENT_SHADER);
        mDistance = distance;
        mSlope = 0.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mDistanceLoc = GLES20.glGetUniformLocation(getProgram(), "hazeDistance");
        mSlopeLoc = GLES20.glGetUniformLocation(getProgram(), "slope");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mDistanceLoc, mDistance);
        setFloat(mSlopeLoc, mSlope);
    }
}
