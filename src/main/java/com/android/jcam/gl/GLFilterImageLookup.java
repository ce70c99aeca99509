package com.android.jcam.gl;

import android.graphics.Bitmap;

/**
 * Colour lookup: maps each colour through a 512x512 table image of 8x8 tiles of 64x64, where
 * the tile is picked by blue and the place in it by red (x) and green (y). The table is the
 * second input.
 */
public class GLFilterImageLookup extends GLFilterTwoInput {
    /**
     * blue * 63 picks a tile from 0 to 63. The tiles on either side are read and mixed by the
     * fraction. For example, blue 0.5 gives 31.5: tile 31 (row 3, column 7) and tile 32 (row 4,
     * column 0), half each. The half-texel inset and the 0.125 - 1/512 span keep red/green samples
     * inside one 64x64 tile, so filtering does not bleed in from a neighbouring tile.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision mediump float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "uniform sampler2D inputImageTexture;\n" +
        "uniform sampler2D inputImageTexture2;\n" +
        "void main()\n" +
        "{\n" +
        "    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
        "    highp float blue = base.b * 63.0;\n" +
        "    highp vec2 tile1;\n" +
        "    tile1.y = floor(floor(blue) / 8.0);\n" +
        "    tile1.x = floor(blue) - tile1.y * 8.0;\n" +
        "    highp vec2 tile2;\n" +
        "    tile2.y = floor(ceil(blue) / 8.0);\n" +
        "    tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
        "    highp vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * base.rg;\n" +
        "    lowp vec4 color1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile);\n" +
        "    lowp vec4 color2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile);\n" +
        "    gl_FragColor = vec4(mix(color1, color2, fract(blue)).rgb, base.a);\n" +
        "}";

    private Bitmap mBitmap;
    private int mBitmapTexture;

    public GLFilterImageLookup() {
        super(FRAGMENT_SHADER);
    }

    /** Sets the lookup table image; returns this filter. */
    public GLFilterImageLookup setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    @Override
    public void init() {
        super.init();
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        // The texture is deleted and zeroed before the base class tears down.
        GlUtil.deleteTexture(mBitmapTexture);
        mBitmapTexture = 0;
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The bitmap is uploaded only while no texture exists. A bitmap set afterwards is used
        // only after destroy.
        if (mBitmapTexture == 0)
            mBitmapTexture = GlUtil.createBitmapTexture(mBitmap);
        // The table goes into input slot 1, and slot 0 stays for the picture.
        setInputFrameBuffer(mBitmapTexture, 1);
    }
}
