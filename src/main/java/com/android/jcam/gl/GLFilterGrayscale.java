/*
 * Turns the picture grey; it has no uniforms, so the shader does all the work.
 */
package com.android.jcam.gl;

/**
 * Greyscale by luminance.
 */
public class GLFilterGrayscale extends GLFilterBase {
    /**
     * The weights sum to 1.0, so white stays white; alpha passes through unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    gl_FragColor = vec4(vec3(dot(base.rgb, vec3(0.2125, 0.7154, 0.0721))), base.a);\n" +
        "}";

    public GLFilterGrayscale() {
        super(FRAGMENT_SHADER);
    }
}
