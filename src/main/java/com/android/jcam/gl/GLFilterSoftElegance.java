/*
 * Filter group that runs the source through a first lookup, blends that result with a
 * Gaussian-blurred copy of itself, then applies a second lookup whose output is the group's
 * output. draw wires the textures by hand, so the pass order is the one in draw, not the addFilter
 * order.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.welsatia.s10cam.selfie.R;

public class GLFilterSoftElegance extends GLFilterGroup {
    private GLFilterGaussianBlur mGaussianBlurFilter;
    private GLFilterBlendAlpha mBlendAlphaFilter;
    private GLFilterImageLookup mLookupFilter1;
    private float mAmount;
    private GLFilterImageLookup mLookupFilter2;
    
    public GLFilterSoftElegance(Context context) {
        this(context, 0.5f);
    }
    
    public GLFilterSoftElegance(Context context, float strength) {
        super(null);
        mGaussianBlurFilter = new GLFilterGaussianBlur(2.0f);
        mBlendAlphaFilter = new GLFilterBlendAlpha(0.14f);
        mLookupFilter1 = new GLFilterImageLookup();
        mLookupFilter1.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.clookup_soft_elegance_1));
        mLookupFilter2 = new GLFilterImageLookup();
        mLookupFilter2.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.clookup_soft_elegance_2));
        addFilter(mGaussianBlurFilter);
        addFilter(mBlendAlphaFilter);
        addFilter(mLookupFilter1);
        addFilter(mLookupFilter2);
        // Makes the second lookup's output the group's result.
        setOutputFilter(mLookupFilter2);
        setAmount(strength);
    }
    
    public void setAmount(float amount) {
        mAmount = amount;
    }
    
    @Override
    public
    synchronized void draw() {
        int texture;
        mLookupFilter1.setInputFrameBuffer(mFilterSourceTexture);
        mLookupFilter1.draw();
        texture = mLookupFilter1.getOutputTexture();
        // The same lookup texture feeds blend input 0 and the blur, so the blend mixes the sharp
        // result with its blurred copy, which arrives as input 1.
        mBlendAlphaFilter.setInputFrameBuffer(texture, 0);
        mGaussianBlurFilter.setInputFrameBuffer(texture);
        mGaussianBlurFilter.draw();
        texture = mGaussianBlurFilter.getOutputTexture();
        mBlendAlphaFilter.setInputFrameBuffer(texture, 1);
        mBlendAlphaFilter.draw();
        texture = mBlendAlphaFilter.getOutputTexture();
        mLookupFilter2.setInputFrameBuffer(texture);
        mLookupFilter2.draw();        
    }    
}
