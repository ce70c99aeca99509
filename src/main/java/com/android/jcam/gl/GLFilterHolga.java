/*
 * Gives a fixed toy-camera look with no uniforms; every amount is a constant in the shader.
 */
package com.android.jcam.gl;

/**
 * Toy camera look: stronger saturation and contrast, a warm cast and a dark vignette.
 */
public class GLFilterHolga extends GLFilterBase {
    /**
     * Steps run in order: saturation 1.3 away from the luma grey, contrast 1.3 about 0.5, a warm
     * tint, then a vignette. The vignette starts 0.3 from the centre and is full at 0.75, so the
     * corners, about 0.71 away, keep only about 3% of their brightness.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec3 c = mix(vec3(dot(base.rgb, vec3(0.2125, 0.7154, 0.0721))), base.rgb, 1.3);\n" +
        "    c = (c - 0.5) * 1.3 + 0.5;\n" +
        "    c *= vec3(1.05, 1.0, 0.9);\n" +
        "    c *= 1.0 - smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n" +
        "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), base.a);\n" +
        "}";

    public GLFilterHolga() {
        super(FRAGMENT_SHADER);
    }
}
