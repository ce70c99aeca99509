package com.android.jcam.gl;

import android.content.Context;

/**
 * Skin smoothing with the two-pass bilateral blur: the blurred picture is mixed over the input
 * by the strength (times the strength value when supportValueRange is set).
 */
public class GLFilterSkinSmoothingPlus extends GLFilterGroup {
    private final GLFilterBilateralBlur mBlurFilter;
    private final GLFilterBlendAlpha mBlendAlphaFilter;
    private final float mStrength;

    public GLFilterSkinSmoothingPlus(Context context, float strength) {
        super(null);
        mStrength = strength;
        mBlurFilter = new GLFilterBilateralBlur(context, 4.0f);
        mBlendAlphaFilter = new GLFilterBlendAlpha(strength);
        addFilter(mBlurFilter);
        addFilter(mBlendAlphaFilter);
        // The group's output is the blend, not the blur.
        setOutputFilter(mBlendAlphaFilter);
    }

    @Override
    public synchronized void draw() {
        // This draw replaces the group chaining, so the blur reads the source directly.
        mBlurFilter.setInputFrameBuffer(mFilterSourceTexture);
        mBlurFilter.draw();
        // Slot 0 gets the untouched input and slot 1 the blur. The mix is set on every draw, so a
        // changed strength value takes effect at once.
        mBlendAlphaFilter.setInputFrameBuffer(mFilterSourceTexture, 0);
        mBlendAlphaFilter.setInputFrameBuffer(mBlurFilter.getOutputTexture(), 1);
        mBlendAlphaFilter.setMix(mStrength * getValue());
        mBlendAlphaFilter.draw();
    }
}
