package com.android.jcam.gl;

import android.content.Context;

/**
 * Night: lifts the dark tones of a low-light picture (screened over itself) and calms its
 * colour noise with less saturation.
 */
public class GLFilterNight extends GLFilterPhotoshop {
    public GLFilterNight(Context context) {
        // Two screens brighten the dark tones most. Saturation is lowered afterwards, so it acts
        // on the brightened colour.
        super(context, "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = BlendScreen(base.rgb, base.rgb);\n" +
            "    c = BlendScreen(c, c * 0.5);\n" +
            "    c = ContrastSaturationBrightness(c, 1.05, 0.8, 1.0);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), base.a);\n" +
            "}");
    }
}
