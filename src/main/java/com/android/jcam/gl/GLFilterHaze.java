/*
 * Removes or adds haze. The distance is fixed at construction, its uniform is found in onInit, and
 * it is uploaded before each draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Haze: takes (a positive distance) or adds (a negative one) a white haze.
 */
public class GLFilterHaze extends GLFilterBase {
    /**
     * The value hazeDistance maps to 0 and 1 stays 1. With 0.2, a value of 0.6 becomes 0.5 and
     * anything at or below 0.2 clips to black. With -0.2, 0 lifts to about 0.17. The distance must
     * stay below 1.0, because 1 - distance is the divisor.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float hazeDistance;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4(clamp((base.rgb - hazeDistance) / (1.0 - hazeDistance), 0.0, 1.0), base.a);\n" +
        "}";

    private final float mDistance;
    private int mDistanceLoc;

    public GLFilterHaze() {
        this(0.2f);
    }

    public GLFilterHaze(float distance) {
        super(FRAGMENT_SHADER);
        mDistance = distance;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mDistanceLoc = GLES20.glGetUniformLocation(getProgram(), "hazeDistance");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mDistanceLoc, mDistance);
    }
}
