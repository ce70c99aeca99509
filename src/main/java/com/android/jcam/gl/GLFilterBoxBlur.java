/*
 * Builds a two-pass group with the same shader for both passes, horizontal first and vertical
 * second, so each pixel ends as the mean of a 9 by 9 block of samples.
 */
package com.android.jcam.gl;

/**
 * Separable box blur: the mean of nine samples per axis.
 */
public class GLFilterBoxBlur extends GLFilterGroup {
    /**
     * The loop adds 4 samples on each side of the centre, all with weight 1, so dividing by 9.0
     * gives a plain mean. In each pass one of the two offset uniforms is zero, so the samples lie
     * on one line.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform highp float texelWidthOffset;\n" +
        "uniform highp float texelHeightOffset;\n" +
        "void main()\n" +
        "{\n" +
        "    highp vec2 stepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
        "    vec4 sum = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    for (int i = 1; i <= 4; i++) {\n" +
        "        float offset = float(i);\n" +
        "        float weight = 1.0;\n" +
        "        sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * offset) * weight;\n" +
        "        sum += texture2D(inputImageTexture, textureCoordinate - stepOffset * offset) * weight;\n" +
        "    }\n" +
        "    gl_FragColor = sum / 9.0;\n" +
        "}";

    /** Blurs along x, then along y, with samples blurSize texels apart. */
    public GLFilterBoxBlur(float blurSize) {
        super(null);
        GLFilterTexelSampling horizontal = new GLFilterTexelSampling(FRAGMENT_SHADER);
        // A ratio of (blurSize, 0) moves the samples along x only; the vertical pass uses (0,
        // blurSize).
        horizontal.setRatio(blurSize, 0.0f);
        addFilter(horizontal);
        GLFilterTexelSampling vertical = new GLFilterTexelSampling(FRAGMENT_SHADER);
        vertical.setRatio(0.0f, blurSize);
        addFilter(vertical);
    }
}
