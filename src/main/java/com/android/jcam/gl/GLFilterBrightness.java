/*
 * Turns a percent into a shader offset when the filter is built. The offset is uploaded each frame
 * through the brightness uniform that onInit looks up.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Brightness: adds the same amount to every channel.
 */
public class GLFilterBrightness extends GLFilterBase {
    /**
     * Only RGB is shifted; the input's alpha passes through unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform float brightness;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4(base.rgb + brightness, base.a);\n" +
        "}";

    private float mBrightness;
    private int mBrightnessLoc;

    /** Brightness change in percent of full scale: 20 adds 0.2. */
    public GLFilterBrightness(int percent) {
        super(FRAGMENT_SHADER);
        // The percent becomes a float: -50 gives -0.5, which darkens every channel by half the
        // full scale.
        mBrightness = percent / 100.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mBrightnessLoc = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mBrightnessLoc, mBrightness);
    }
}
