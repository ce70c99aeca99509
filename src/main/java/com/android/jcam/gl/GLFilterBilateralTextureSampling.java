package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * One pass of a bilateral blur: nine samples along the ratio's axis, weighted by distance and
 * by how little their colour differs from the centre ("distanceNormalizationFactor": larger
 * keeps edges sharper).
 */
public class GLFilterBilateralTextureSampling extends GLFilterTexelSampling {
    /**
     * 0 until set; it goes to the shader each frame in onPreDraw.
     */
    private float mDistanceNormalizationFactor;
    private int mDistanceNormalizationFactorLoc;

    public GLFilterBilateralTextureSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setDistanceNormalizationFactor(float factor) {
        mDistanceNormalizationFactor = factor;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up once per program build; onPreDraw sets the value each frame.
        mDistanceNormalizationFactorLoc = GLES20.glGetUniformLocation(getProgram(), "distanceNormalizationFactor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mDistanceNormalizationFactorLoc, mDistanceNormalizationFactor);
    }
}
