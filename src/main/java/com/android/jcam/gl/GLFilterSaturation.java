package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Saturation: mixes between the luminance grey (0) and the colour (1) and beyond.
 */
public class GLFilterSaturation extends GLFilterBase {
    /**
     * Nothing is clamped here, and factors above 1 can leave 0..1. At 1.5, (0.8, 0.4, 0.4) with
     * luminance about 0.485 gets red 0.485 + 1.5·0.315 ≈ 0.96.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float saturation;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4(mix(vec3(dot(base.rgb, vec3(0.2125, 0.7154, 0.0721))), base.rgb, saturation), base.a);\n" +
        "}";

    private float mSaturation;
    private int mSaturationLoc;

    /** Saturation change in percent: -100 gives grey, 0 no change, 50 half again as much. */
    public GLFilterSaturation(int percent) {
        // A percent of -100 gives 0, which is grey. Below that, colours invert around grey.
        this(1.0f + percent / 100.0f);
    }

    /** Saturation as a factor, e.g. 2.0 doubles it. */
    public GLFilterSaturation(float saturation) {
        super(FRAGMENT_SHADER);
        mSaturation = saturation;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSaturationLoc = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mSaturationLoc, mSaturation);
    }
}
