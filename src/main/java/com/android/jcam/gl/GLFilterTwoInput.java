package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * A filter with a second input, the sampler "inputImageTexture2" (slot 1, texture unit 1).
 * In a chain the previous output goes to slot 0 first; slot 1 is next only within the same
 * frame.
 */
public class GLFilterTwoInput extends GLFilterBase {
    /** The second input texture (slot 1). */
    protected int mFilterSourceTexture2;
    private int mInputTexture2Loc;
    private boolean mFirstInputSet;

    public GLFilterTwoInput(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void setInputFrameBuffer(int texture, int index) {
        // Slot 1 only records the texture; it is bound to unit 1 in onPreDraw, when drawing.
        if (index == 1) {
            mFilterSourceTexture2 = texture;
        } else {
            super.setInputFrameBuffer(texture, index);
            mFirstInputSet = true;
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Slot 0 until the first input of the frame arrives, then slot 1, so a frame's second
        // input must come after its first.
        return mFirstInputSet ? 1 : 0;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mInputTexture2Loc = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mInputTexture2Loc, 1);
    }

    @Override
    public void draw() {
        super.draw();
        // Cleared after each draw so the next frame's chain fills slot 0 first again.
        mFirstInputSet = false;
    }
}
