/*
 * Draws the circle_fragment shader and supplies it an aspectRatio uniform equal to output height
 * divided by width.
 */
package com.android.jcam.gl;

import com.welsatia.s10cam.selfie.R;

import android.content.Context;
import android.opengl.GLES20;

public class GLFilterCircle extends GLFilterBase {
    private int mAspectRatioUniformLoc;
    protected float mAspectRatio = 1.0f;

    public GLFilterCircle(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.circle_fragment));
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // Sizes of zero or less keep the previous ratio, 1.0 by default; a 1080×1920 output gives
        // 1920/1080 ≈ 1.78.
        if (width > 0 && height > 0) 
            mAspectRatio = (float)height / (float)width;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit, once the program exists, and reused on every draw.
        mAspectRatioUniformLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }
    
    @Override
    protected void onPreDraw() {
        super.onPreDraw(); 
        setFloat(mAspectRatioUniformLoc, mAspectRatio);
    }    
}
