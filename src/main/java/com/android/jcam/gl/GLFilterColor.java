package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * A filter that blends a colour into its input. Shader uniforms: "color" and "color2" (RGBA
 * 0..1; color2 equals color unless a two-colour filter sets it), "direction" (0: the blend
 * colour runs from color to color2 along x, else along y) and "opacity" (0..1, times the
 * strength value when supportValueRange is set).
 */
public class GLFilterColor extends GLFilterBase {
    protected float[] mColor = {0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * The same array as mColor, so a single-colour filter has a flat blend with no gradient.
     */
    protected float[] mColor2 = mColor;
    protected int mDirection;
    protected float mOpacity = 1.0f;
    private int mColorLoc;
    private int mColor2Loc;
    private int mDirectionLoc;
    private int mOpacityLoc;

    /**
     * A fragment shader that blends the colour (or gradient) "blend" into the input "base" by the
     * given vec3 expression of both, then mixes the result in by opacity and the colour's alpha.
     */
    protected static String blendShader(String result) {
        return "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec4 color;\n" +
            "uniform vec4 color2;\n" +
            "uniform int direction;\n" +
            "uniform float opacity;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;\n" +
            "    vec4 blend = mix(color, color2, gradation);\n" +
            "    vec3 result = " + result + ";\n" +
            "    gl_FragColor = vec4(mix(base.rgb, result, opacity * blend.a), base.a);\n" +
            "}";
    }

    public GLFilterColor(String fragmentShader) {
        super(fragmentShader);
    }

    /** Sets the blend colour (ARGB) for both ends. */
    public void setColor(int color) {
        mColor = toRgba(color);
        mColor2 = mColor;
    }

    /** Sets how much of the blended result replaces the input, 0..1 (default 1); returns this filter. */
    public GLFilterColor setOpacity(float opacity) {
        mOpacity = opacity;
        return this;
    }

    /**
     * ARGB int to RGBA floats: 0x80FF0000 gives (1, 0, 0, about 0.502). The & 0xff drops sign bits
     * that >> carries down.
     */
    protected static float[] toRgba(int color) {
        return new float[] {((color >> 16) & 0xff) / 255.0f, ((color >> 8) & 0xff) / 255.0f,
            (color & 0xff) / 255.0f, ((color >> 24) & 0xff) / 255.0f};
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColorLoc = GLES20.glGetUniformLocation(getProgram(), "color");
        mColor2Loc = GLES20.glGetUniformLocation(getProgram(), "color2");
        mDirectionLoc = GLES20.glGetUniformLocation(getProgram(), "direction");
        mOpacityLoc = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform4fv(mColorLoc, 1, mColor, 0);
        GLES20.glUniform4fv(mColor2Loc, 1, mColor2, 0);
        GLES20.glUniform1i(mDirectionLoc, mDirection);
        // Opacity 0.8 with slider 0.5 sends 0.4; without supportValueRange it sends 0.8.
        setFloat(mOpacityLoc, mOpacity * getValue());
    }
}
