/*
 * Runs the glow_fragment shader, setting on each draw an opaque black glow color, a glow radius
 * (0.1 by default) and the base class's width and height as pixel size.
 */
package com.android.jcam.gl;

import com.welsatia.s10cam.selfie.R;

import android.content.Context;
import android.opengl.GLES20;

public class GLFilterGlow extends GLFilterBase {
    private float mRadius = 0.1f;

    public GLFilterGlow(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, 
                    R.raw.glow_fragment
                ));
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
    
    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }
    
    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        
        // Uniform locations are looked up on every draw rather than cached in onInit.
        int loc = GLES20.glGetUniformLocation(getProgram(), "glowColor");
        // Glow color is fixed at opaque black; only the radius can be changed.
        GLES20.glUniform4f(loc, 0, 0, 0, 1);
        loc = GLES20.glGetUniformLocation(getProgram(), "glow");
        setFloat(loc, mRadius);
        loc = GLES20.glGetUniformLocation(getProgram(), "pixelWidth");
        // mWidth and mHeight come from the base class and are passed as floats.
        setFloat(loc, mWidth);
        loc = GLES20.glGetUniformLocation(getProgram(), "pixelHeight");
        setFloat(loc, mHeight);
    }
}
