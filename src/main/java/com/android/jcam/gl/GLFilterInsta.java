/*
 * Builds a set of fixed looks. look() joins a fixed head, a short GLSL body and a fixed tail into
 * one fragment shader, and each nested class hands that shader with its Context to
 * GLFilterPhotoshop. The looks differ only in the calls and amounts in their bodies.
 */
package com.android.jcam.gl;

import android.content.Context;

/**
 * Film looks written with the Photoshop functions (see GLFilterPhotoshop): each body reads the
 * input into "c", changes it, and writes it out.
 */
public class GLFilterInsta {
    /**
     * Opens main() and leaves it open, so a body must be complete statements ending in ';' that
     * update c from base.
     */
    private static final String HEAD = "" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "void main()\n" +
        "{\n" +
        "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    vec3 c = base.rgb;\n";
    /**
     * Clamps c to 0..1 because the steps in a body, such as the added offsets in Valencia, can
     * push it past 1. The input alpha is kept.
     */
    private static final String TAIL = "" +
        "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), base.a);\n" +
        "}";

    /**
     * Plain concatenation with no checks, so a mistake in a body shows up only when GL compiles
     * the shader.
     */
    private static String look(String body) {
        return HEAD + body + TAIL;
    }

    /** Warm, soft and lifted. */
    public static class GLFilterRise extends GLFilterPhotoshop {
        /**
         * A soft-light tint first, then the ContrastSaturationBrightness step with these three
         * amounts.
         */
        public GLFilterRise(Context context) {
            super(context, look("" +
                "    c = BlendSoftLight(c, vec3(0.98, 0.82, 0.62));\n" +
                "    c = ContrastSaturationBrightness(c, 0.9, 1.05, 1.1);\n"));
        }
    }

    /** Faded and warm, with lifted blacks. */
    public static class GLFilterValencia extends GLFilterPhotoshop {
        /**
         * The last line lifts the blacks: 0 becomes (0.08, 0.05, 0.03) and 1 becomes (0.98, 0.95,
         * 0.93), which narrows the range.
         */
        public GLFilterValencia(Context context) {
            super(context, look("" +
                "    c = BlendMultiply(c, vec3(1.0, 0.93, 0.85));\n" +
                "    c = ContrastSaturationBrightness(c, 1.08, 0.95, 1.05);\n" +
                "    c = c * 0.9 + vec3(0.08, 0.05, 0.03);\n"));
        }
    }

    /** Peach highlights and blue shadows, more contrast. */
    public static class GLFilterNashville extends GLFilterPhotoshop {
        /**
         * A multiply by a warm colour, then a screen with a mostly blue colour, then the
         * ContrastSaturationBrightness step.
         */
        public GLFilterNashville(Context context) {
            super(context, look("" +
                "    c = BlendMultiply(c, vec3(0.97, 0.85, 0.75));\n" +
                "    c = BlendScreen(c, vec3(0.0, 0.05, 0.2));\n" +
                "    c = ContrastSaturationBrightness(c, 1.2, 1.0, 1.05);\n"));
        }
    }

    /** Yellow, washed out and bright. */
    public static class GLFilterWalden extends GLFilterPhotoshop {
        public GLFilterWalden(Context context) {
            super(context, look("" +
                "    c = BlendScreen(c, vec3(0.2, 0.2, 0.0));\n" +
                "    c = ContrastSaturationBrightness(c, 0.9, 0.85, 1.1);\n"));
        }
    }

    /** Faded and soft, with a light vignette. */
    public static class GLFilterSierra extends GLFilterPhotoshop {
        /**
         * Only half of the overlay result is kept, through mix(..., 0.5). The vignette amount is
         * 0.3, against 0.6 in XproII and 0.7 in LomoFi.
         */
        public GLFilterSierra(Context context) {
            super(context, look("" +
                "    c = ContrastSaturationBrightness(c, 0.85, 0.9, 1.05);\n" +
                "    c = mix(c, BlendOverlay(c, vec3(0.6, 0.5, 0.45)), 0.5);\n" +
                "    c = Vignette(c, textureCoordinate, 0.3);\n"));
        }
    }

    /** Cross processed: hard contrast, yellow-green cast, dark vignette. */
    public static class GLFilterXproII extends GLFilterPhotoshop {
        /**
         * The overlay runs at full strength here, unlike the half mix in Sierra.
         */
        public GLFilterXproII(Context context) {
            super(context, look("" +
                "    c = BlendOverlay(c, vec3(0.55, 0.6, 0.4));\n" +
                "    c = ContrastSaturationBrightness(c, 1.3, 1.1, 1.0);\n" +
                "    c = Vignette(c, textureCoordinate, 0.6);\n"));
        }
    }

    /** Cool and bright. */
    public static class GLFilterHudson extends GLFilterPhotoshop {
        public GLFilterHudson(Context context) {
            super(context, look("" +
                "    c = BlendMultiply(c, vec3(0.85, 0.95, 1.0));\n" +
                "    c = BlendScreen(c, vec3(0.05, 0.05, 0.15));\n" +
                "    c = ContrastSaturationBrightness(c, 1.1, 0.95, 1.1);\n"));
        }
    }

    /** Bright and lifted, a little more colour. */
    public static class GLFilterAmaro extends GLFilterPhotoshop {
        /**
         * The screen colour is near grey with a little more blue.
         */
        public GLFilterAmaro(Context context) {
            super(context, look("" +
                "    c = BlendScreen(c, vec3(0.1, 0.1, 0.12));\n" +
                "    c = ContrastSaturationBrightness(c, 1.1, 1.1, 1.05);\n"));
        }
    }

    /** Saturated and contrasty, with a strong vignette. */
    public static class GLFilterLomoFi extends GLFilterPhotoshop {
        /**
         * There is no blend colour; only the ContrastSaturationBrightness step and a vignette.
         */
        public GLFilterLomoFi(Context context) {
            super(context, look("" +
                "    c = ContrastSaturationBrightness(c, 1.4, 1.3, 1.0);\n" +
                "    c = Vignette(c, textureCoordinate, 0.7);\n"));
        }
    }
}
