package com.android.jcam.gl;

import android.content.Context;

/**
 * Food: warmer, more saturated and a little brighter; mixed in by the opacity (times the
 * strength value when supportValueRange is set).
 */
public class GLFilterFood extends GLFilterPhotoshop {
    public GLFilterFood(Context context) {
        // The look is clamped before mixing, so the soft light cannot carry the mix out of 0..1.
        // Opacity 0 returns the input, and 1 gives the full look.
        super(context, "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float opacity;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = ContrastSaturationBrightness(base.rgb, 1.05, 1.35, 1.05);\n" +
            "    c = BlendSoftLight(c, vec3(0.7, 0.55, 0.4));\n" +
            "    gl_FragColor = vec4(mix(base.rgb, clamp(c, 0.0, 1.0), opacity), base.a);\n" +
            "}");
    }
}
