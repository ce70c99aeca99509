/*
 * A fixed pass with no uniforms besides the input: the shader scales and offsets each pixel's
 * channels.
 */
package com.android.jcam.gl;

/**
 * Cool colour balance: less red, more blue.
 */
public class GLFilterCold extends GLFilterBase {
    /**
     * Example: mid grey 0.5 becomes (0.45, 0.5, 0.59), and clamp keeps every result within 0..1.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec3 cold = base.rgb * vec3(0.9, 0.98, 1.1) + vec3(0.0, 0.01, 0.04);\n" +
        "    gl_FragColor = vec4(clamp(cold, 0.0, 1.0), base.a);\n" +
        "}";

    public GLFilterCold() {
        super(FRAGMENT_SHADER);
    }
}
