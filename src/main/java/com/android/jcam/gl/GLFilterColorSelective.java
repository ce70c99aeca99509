/*
 * Keeps one colour and greys the rest. The constructor stores the channel weights, onInit looks up
 * the selectColor uniform in the built program, and onPreDraw uploads the weights before each draw
 * at the location onInit found.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Colour keeping black and white: pixels where the chosen channel (weights r, g, b, e.g.
 * 1, 0, 0 for red) outweighs the other two keep their colour, the rest turn grey.
 */
public class GLFilterColorSelective extends GLFilterBase {
    /**
     * selected weights the pixel's own channels. The gbr and brg swizzles put the same weights on
     * the other two channels, and others takes the larger. With weights 1, 0, 0, a pixel (0.8,
     * 0.3, 0.2) gives 0.8 - 0.3 = 0.5, which is above 0.2, so keep is 1 and the pixel stays
     * coloured; a gap below 0.05 goes fully grey.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform vec3 selectColor;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    float selected = dot(base.rgb, selectColor);\n" +
        "    float others = max(dot(base.gbr, selectColor), dot(base.brg, selectColor));\n" +
        "    float keep = smoothstep(0.05, 0.2, selected - others);\n" +
        "    vec3 grey = vec3(dot(base.rgb, vec3(0.2125, 0.7154, 0.0721)));\n" +
        "    gl_FragColor = vec4(mix(grey, base.rgb, keep), base.a);\n" +
        "}";

    /**
     * Weights as given, sent each draw as one vec3.
     */
    private final float[] mSelectColor;
    private int mSelectColorLoc;

    public GLFilterColorSelective(float red, float green, float blue) {
        super(FRAGMENT_SHADER);
        mSelectColor = new float[] {red, green, blue};
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSelectColorLoc = GLES20.glGetUniformLocation(getProgram(), "selectColor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform3fv(mSelectColorLoc, 1, mSelectColor, 0);
    }
}
