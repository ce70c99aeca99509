package com.android.jcam.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * One filter: a GLSL program drawn over a full quad from its input texture into its own frame
 * buffer and output texture. With the default shaders it passes its input through unchanged.
 *
 * Use on the GL thread: setOutputSize, init (for each new GL context), then per frame
 * setInputFrameBuffer + draw, and read getOutputTexture; destroy frees the GL objects.
 * The program and onInit() run at the first draw() after init(), so a subclass may reset its
 * own GL ids in init() after calling super.init().
 * Shaders get attributes "position" and "inputTextureCoordinate", the varying
 * "textureCoordinate" and the input sampler "inputImageTexture" (texture unit 0).
 */
public class GLFilterBase {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
        "attribute vec4 position;\n" +
        "attribute vec4 inputTextureCoordinate;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = position;\n" +
        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
        "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "void main()\n" +
        "{\n" +
        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
        "}";

    /**
     * Full-viewport quad in clip space, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final FloatBuffer CUBE = GlUtil.createFloatBuffer(new float[] {
        -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
    /**
     * Same vertex order as CUBE, so texture (0,0) lands on the bottom-left corner and the input
     * maps 1:1 onto the output.
     */
    private static final FloatBuffer TEXTURE_COORDS = GlUtil.createFloatBuffer(new float[] {
        0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});

    private final String mVertexShader;
    private final String mFragmentShader;
    private boolean mInitialized;
    private int mProgram;
    private int mPositionLoc;
    private int mTextureCoordLoc;
    private int mInputTextureLoc;
    private int mFrameBuffer;
    private int mOutputTexture;
    /**
     * Size the current frame buffer was built for; draw() compares it with mWidth and mHeight.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean mSupportValueRange;
    /**
     * Read only through getValue(), so it has no effect unless supportValueRange is set.
     */
    private float mValue = 1.0f;

    /** Output size in pixels, as set by setOutputSize. */
    protected int mWidth;
    protected int mHeight;
    /** The input texture (slot 0). */
    protected int mFilterSourceTexture;

    /** A pass-through filter. */
    public GLFilterBase() {
        this(NO_FILTER_FRAGMENT_SHADER);
    }

    /** A filter with its own fragment shader over the default vertex shader. */
    public GLFilterBase(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /** A filter with its own vertex and fragment shaders. */
    public GLFilterBase(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Starts the filter in a (new) GL context: GL ids of an earlier context are forgotten and the
     * program is built at the next draw().
     */
    public void init() {
        // Ids are only zeroed, not deleted, because they belong to the earlier context.
        mInitialized = false;
        mProgram = 0;
        mFrameBuffer = 0;
        mOutputTexture = 0;
    }

    /** Called once the program is built and in use, before the first frame is drawn. */
    protected void onInit() {
    }

    /** Called each frame with the program in use and the inputs bound: set uniforms here. */
    protected void onPreDraw() {
    }

    /** Sets the size of the output texture (the frame size) in pixels. */
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Sets the input texture (slot 0). */
    public void setInputFrameBuffer(int texture) {
        setInputFrameBuffer(texture, 0);
    }

    /** Sets the input texture of a slot; this filter has slot 0 only. */
    public void setInputFrameBuffer(int texture, int index) {
        // Slots other than 0 are ignored here.
        if (index == 0) {
            mFilterSourceTexture = texture;
        }
    }

    /** The slot that the previous filter's output goes to. */
    public int nextAvailableTextureIndex() {
        // Always 0: a single-input filter takes the previous output in slot 0.
        return 0;
    }

    /** Draws the input through the program into the output texture. */
    public void draw() {
        if (!mInitialized) {
            // The program is built once per init(); later frames skip this block.
            mInitialized = true;
            mProgram = GlUtil.createProgram(mVertexShader, mFragmentShader);
            mPositionLoc = GLES20.glGetAttribLocation(mProgram, "position");
            mTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
            mInputTextureLoc = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
            // The program is in use before onInit(), so subclasses can look up uniforms and set
            // ones that never change.
            GLES20.glUseProgram(mProgram);
            onInit();
        }
        // Rebuilt lazily after init() or destroy() (id 0) and whenever setOutputSize changed the
        // size since the last build.
        if (mFrameBuffer == 0 || mFrameWidth != mWidth || mFrameHeight != mHeight) {
            createFrameBuffer();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        // Made current every frame, since other filters bind their own programs between draws.
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        // Sampler on unit 0, matching glActiveTexture above.
        GLES20.glUniform1i(mInputTextureLoc, 0);
        // Runs after the inputs are bound and before drawing, so uniforms set there apply to this
        // frame.
        onPreDraw();
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        // Two floats per vertex with stride 0, so the data is tightly packed.
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 0, CUBE);
        GLES20.glEnableVertexAttribArray(mTextureCoordLoc);
        GLES20.glVertexAttribPointer(mTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDS);
        // Four vertices as a strip form two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionLoc);
        GLES20.glDisableVertexAttribArray(mTextureCoordLoc);
        // Unbinding returns to the default frame buffer so later GL calls don't draw into this
        // output.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void createFrameBuffer() {
        // The old texture and frame buffer are freed before ones at the new size are made.
        deleteFrameBuffer();
        mFrameWidth = mWidth;
        mFrameHeight = mHeight;
        mOutputTexture = GlUtil.createTexture(mWidth, mHeight);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        mFrameBuffer = frameBuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOutputTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteFrameBuffer() {
        if (mFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {mFrameBuffer}, 0);
            mFrameBuffer = 0;
        }
        GlUtil.deleteTexture(mOutputTexture);
        mOutputTexture = 0;
    }

    /** The texture that the last draw() wrote. */
    public int getOutputTexture() {
        return mOutputTexture;
    }

    /** Frees the program, frame buffer and output texture. */
    public void destroy() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        deleteFrameBuffer();
        // The next draw() builds the program and frame buffer again.
        mInitialized = false;
    }

    /** The linked program (0 before the first draw). */
    public int getProgram() {
        return mProgram;
    }

    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    protected void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }

    /**
     * Marks whether the filter strength slider applies to this filter (see setValue); returns
     * this filter so it can be chained where the filter is built.
     */
    public GLFilterBase supportValueRange(boolean support) {
        mSupportValueRange = support;
        return this;
    }

    /** True when the strength slider applies to this filter (or, for a group, to a member). */
    public boolean isSupportValueRange() {
        return mSupportValueRange;
    }

    /** Sets the strength slider value, 0..1 (default 1); filters marked by supportValueRange scale their effect by it. */
    public void setValue(float value) {
        mValue = value;
    }

    /** The strength to apply: the slider value when supportValueRange is set, else 1. */
    protected float getValue() {
        // Without supportValueRange the slider is ignored and the filter runs at full strength 1.
        return mSupportValueRange ? mValue : 1.0f;
    }
}
