/*
 * Draws edges as pencil lines. A boolean chosen at construction picks grey or coloured output,
 * onInit finds its uniform, and onPreDraw sends it before each draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Pencil sketch: Sobel edges of the luminance drawn dark on white (grey), or on the picture's
 * own colours.
 */
public class GLFilterSketch extends GLFilterTexelSampling {
    /**
     * lum() reads the luminance one texel step away in a given direction, and h and v are the
     * Sobel x and y sums over the eight neighbours. A flat area gives 0, so pencil is 1 (white, or
     * the picture's colour). A step of 0.5 from the left column to the right gives h = 2, clamped
     * so pencil is 0, which is black.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform highp float texelWidthOffset;\n" +
        "uniform highp float texelHeightOffset;\n" +
        "uniform float grayscale;\n" +
        "float lum(highp vec2 offset)\n" +
        "{\n" +
        "    highp vec2 texel = vec2(texelWidthOffset, texelHeightOffset) * offset;\n" +
        "    return dot(texture2D(inputImageTexture, textureCoordinate + texel).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
        "}\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    float tl = lum(vec2(-1.0, -1.0));\n" +
        "    float t = lum(vec2(0.0, -1.0));\n" +
        "    float tr = lum(vec2(1.0, -1.0));\n" +
        "    float l = lum(vec2(-1.0, 0.0));\n" +
        "    float r = lum(vec2(1.0, 0.0));\n" +
        "    float bl = lum(vec2(-1.0, 1.0));\n" +
        "    float b = lum(vec2(0.0, 1.0));\n" +
        "    float br = lum(vec2(1.0, 1.0));\n" +
        "    float h = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
        "    float v = bl + 2.0 * b + br - tl - 2.0 * t - tr;\n" +
        "    float pencil = 1.0 - clamp(length(vec2(h, v)), 0.0, 1.0);\n" +
        "    gl_FragColor = vec4(mix(base.rgb * pencil, vec3(pencil), grayscale), base.a);\n" +
        "}";

    /**
     * Fixed at construction with no setter, so changing mode needs a new filter.
     */
    private final boolean mGrayscale;
    private int mGrayscaleLoc;

    /**
     * Defaults to the grey pencil look.
     */
    public GLFilterSketch() {
        this(true);
    }

    /** grayscale false keeps the picture's colours under the lines. */
    public GLFilterSketch(boolean grayscale) {
        super(FRAGMENT_SHADER);
        mGrayscale = grayscale;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mGrayscaleLoc = GLES20.glGetUniformLocation(getProgram(), "grayscale");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The uniform is a float used as a mix factor, so only 0.0 or 1.0 is sent, picking one end
        // of the mix.
        setFloat(mGrayscaleLoc, mGrayscale ? 1.0f : 0.0f);
    }
}
