/*
 * Runs a separable bilateral blur as two passes of the same shader pair in one filter group, one
 * sampling along x and the other along y. Blur size scales both sampling offsets, and both passes
 * share one distance normalization factor.
 */
package com.android.jcam.gl;

import com.welsatia.s10cam.selfie.R;

import android.content.Context;

public class GLFilterBilateralBlur extends GLFilterGroup {
    protected GLFilterBilateralTextureSampling mHorizontalFilter;
    protected GLFilterBilateralTextureSampling mVerticalFilter;
    
    public GLFilterBilateralBlur(Context context) {
        this(context, 1.0f);
    }
    
    public GLFilterBilateralBlur(Context context, float size) {
        // super(null) starts an empty group; the horizontal pass is added before the vertical one.
        super(null);
        String vertextShader = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_vertex);
        String fragmentShader = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_fragment);
        mHorizontalFilter = new GLFilterBilateralTextureSampling(vertextShader, fragmentShader);
        addFilter(mHorizontalFilter);
        mVerticalFilter = new GLFilterBilateralTextureSampling(vertextShader, fragmentShader);
        addFilter(mVerticalFilter);
        setBlurSize(size);
        // Default factor of 10.0, applied to both passes alike.
        setDistanceNormalizationFactor(10.0f);
    }

    protected void setBlurSize(float size) {
        setTexlOffsetRatio(size);
    }
    
    /**
     * Horizontal gets (ratio, 0) and vertical (0, ratio), so each pass offsets texels along one
     * axis only.
     */
    private void setTexlOffsetRatio(float ratio) {
        mHorizontalFilter.setRatio(ratio, 0.0f);
        mVerticalFilter.setRatio(0.0f, ratio);
    }
    
    public void setDistanceNormalizationFactor(float newValue) {
        mHorizontalFilter.setDistanceNormalizationFactor(newValue);
        mVerticalFilter.setDistanceNormalizationFactor(newValue);
    }
}
