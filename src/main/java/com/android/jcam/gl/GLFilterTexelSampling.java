package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * A filter that samples neighbouring texels: its shaders get "texelWidthOffset" and
 * "texelHeightOffset", one texel of the output size times the ratio of each axis (default 1).
 */
public class GLFilterTexelSampling extends GLFilterBase {
    private float mRatioX = 1.0f;
    private float mRatioY = 1.0f;
    private int mTexelWidthLoc;
    private int mTexelHeightLoc;

    public GLFilterTexelSampling(String fragmentShader) {
        super(fragmentShader);
    }

    public GLFilterTexelSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Sets the sampling step in texels per axis; 0 on an axis keeps a pass one-dimensional. */
    public void setRatio(float x, float y) {
        // Values are read only in onPreDraw, so a change takes effect at the next draw.
        mRatioX = x;
        mRatioY = y;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelWidthLoc = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        mTexelHeightLoc = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // One texel is 1/size in texture coordinates, so ratio 2 at width 720 sends 2/720 ≈
        // 0.0028. Before an output size is set, 0 is sent instead of dividing by zero.
        setFloat(mTexelWidthLoc, mWidth > 0 ? mRatioX / mWidth : 0.0f);
        setFloat(mTexelHeightLoc, mHeight > 0 ? mRatioY / mHeight : 0.0f);
    }
}
