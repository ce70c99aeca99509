package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Levels: the input range minInput..maxInput is stretched to 0..1, bent by the gamma
 * (out = in ^ (1 / gamma)) and put into minOutput..maxOutput. Defaults change nothing.
 */
public class GLFilterLevel extends GLFilterBase {
    /**
     * Values at or below minInput go to minOutput, and values at or above maxInput go to
     * maxOutput. maxInput equal to minInput divides by zero. For example, with min 0.2, max 0.8,
     * gamma 1 and output 0..1, an input of 0.35 becomes 0.25.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float minInput;\n" +
        "uniform float gamma;\n" +
        "uniform float maxInput;\n" +
        "uniform float minOutput;\n" +
        "uniform float maxOutput;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec3 c = clamp((base.rgb - minInput) / (maxInput - minInput), 0.0, 1.0);\n" +
        "    c = pow(c, vec3(1.0 / gamma));\n" +
        "    gl_FragColor = vec4(mix(vec3(minOutput), vec3(maxOutput), c), base.a);\n" +
        "}";

    /**
     * The order is minInput, gamma, maxInput, minOutput, maxOutput, matching the names in onInit.
     * The defaults 0, 1, 1, 0, 1 leave the picture as is.
     */
    private final float[] mLevels = {0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private final int[] mLevelLocs = new int[5];

    public GLFilterLevel() {
        super(FRAGMENT_SHADER);
    }

    /**
     * Sets the levels of all channels: input black point, gamma, input white point, output black
     * and white points; returns this filter.
     */
    public GLFilterLevel setMin(float min, float mid, float max, float minOut, float maxOut) {
        // The same levels apply to red, green and blue.
        mLevels[0] = min;
        mLevels[1] = mid;
        mLevels[2] = max;
        mLevels[3] = minOut;
        mLevels[4] = maxOut;
        return this;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // This order must match mLevels index for index.
        String[] names = {"minInput", "gamma", "maxInput", "minOutput", "maxOutput"};
        for (int i = 0; i < names.length; i++) {
            mLevelLocs[i] = GLES20.glGetUniformLocation(getProgram(), names[i]);
        }
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        for (int i = 0; i < mLevelLocs.length; i++) {
            setFloat(mLevelLocs[i], mLevels[i]);
        }
    }
}
