/*
 * Color filter whose shader source is read from the blend_color_hue_fragment raw resource, with
 * the given color applied through the GLFilterColor base. The class also exposes FRAGMENT_SHADER,
 * a source string that overlays a two-color gradient on the image and fades the result in by an
 * opacity uniform.
 */
package com.android.jcam.gl;

import com.welsatia.s10cam.selfie.R;

import android.content.Context;

public class GLBlendColorHue extends GLFilterColor {
    /**
     * Blend color runs linearly from color to color2 along x when direction is 0, else along y; at
     * x = 0.25 it is 0.75·color + 0.25·color2. Each channel follows the overlay rule: a dark base
     * (2·base < base.a) multiplies, a bright one screens. With both alphas 1 and blend 0.5, base
     * 0.2 gives 2·0.5·0.2 = 0.2 and base 0.8 gives 1 − 2·0.2·0.5 = 0.8. Output alpha is forced to
     * 1.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision highp float;\n" +
        " varying highp vec2 textureCoordinate;\n" +
        " \n" +
        " uniform sampler2D inputImageTexture;\n" +
        " \n" +
        " uniform vec4 color;\n" +
        " uniform vec4 color2;\n" +
        " uniform int direction;\n" +
        " uniform mediump float opacity;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
        "     mediump vec4 blend = mix(color, color2, gradation);\n" +
        "     \n" +
        "     mediump float ra;\n" +
        "     if (2.0 * base.r < base.a) {\n" +
        "         ra = 2.0 * blend.r * base.r + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
        "     } else {\n" +
        "         ra = blend.a * base.a - 2.0 * (base.a - base.r) * (blend.a - blend.r) + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
        "     }\n" +
        "     \n" +
        "     mediump float ga;\n" +
        "     if (2.0 * base.g < base.a) {\n" +
        "         ga = 2.0 * blend.g * base.g + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
        "     } else {\n" +
        "         ga = blend.a * base.a - 2.0 * (base.a - base.g) * (blend.a - blend.g) + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
        "     }\n" +
        "     \n" +
        "     mediump float ba;\n" +
        "     if (2.0 * base.b < base.a) {\n" +
        "         ba = 2.0 * blend.b * base.b + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
        "     } else {\n" +
        "         ba = blend.a * base.a - 2.0 * (base.a - base.b) * (blend.a - blend.b) + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
        "     }\n" +
        "     \n" +
        "     vec3 blended = vec3(ra, ga, ba);\n" +
        "     vec3 frag = mix(base.rgb, blended, opacity);\n" + 
        "     gl_FragColor = vec4(frag, 1.0);\n" +
        " }";

    /**
     * setColor runs after the base constructor so the color lands on the filter built from the
     * resource shader.
     */
    public GLBlendColorHue(Context context, int color) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.blend_color_hue_fragment));
        setColor(color);
    }
}
