/*
 * Two-input filter that remaps each color channel through a lookup bitmap and mixes the remapped
 * color with the original by an amount. The bitmap is decoded once into a static shared by all
 * instances, uploaded as a texture in onInit, bound as the second input, and deleted in destroy;
 * setAmount feeds the mixValue uniform before each draw.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.welsatia.s10cam.selfie.R;

public class GLFilterDehaze extends GLFilterTwoInput {
    /**
     * Each channel value picks the x coordinate in the lookup texture, while red, green and blue
     * read rows at y 0.16666, 0.5 and 0.83333, the centres of three equal bands. mixValue 0 keeps
     * the input, 1 uses only the lookup, 0.5 is halfway.
     */
    public static final String FRAGMENT_SHADER = "" +
        "precision lowp float;\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "\n" +
        " uniform sampler2D inputImageTexture;\n" +
        " uniform sampler2D inputImageTexture2;\n" +
        " uniform float mixValue;\n" +
        " \n" +
        " void main()\n" +
        " {\n" +
        "     mediump vec3 base = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
        "     mediump vec3 texel = base;\n" +
        "     \n" +
        "     vec2 red = vec2(texel.r, 0.16666);\n" +
        "     vec2 green = vec2(texel.g, 0.5);\n" +
        "     vec2 blue = vec2(texel.b, 0.83333);\n" +
        "     \n" +
        "     texel = vec3(\n" +
        "           texture2D(inputImageTexture2, red).r,\n" +
        "           texture2D(inputImageTexture2, green).g,\n" +
        "           texture2D(inputImageTexture2, blue).b);\n" +
        "     \n" +
        "     vec3 frag = mix(base, texel, mixValue);\n" +
        "     gl_FragColor = vec4(frag, 1.0);\n" +
        " }";
    
    /**
     * Static, so the first instance's context decodes it and later instances reuse it.
     */
    protected static Bitmap mLomoMap = null;
    private float mAmount;
    private int mAmountUniformLoc;

    private int mBitmapTexture;
    
    public GLFilterDehaze(Context activity) {
        this(activity, 0.5f);
    }
    
    public GLFilterDehaze(Context activity, float amount) {
        super(FRAGMENT_SHADER);
        setAmount(amount);
        supportValueRange(false);
        loadBitmap(activity);
    }
    
	private void loadBitmap(Context activity) {
        if (mLomoMap == null) {
            mLomoMap = 
            		BitmapFactory.decodeResource(activity.getResources(), R.drawable.lookup_lomo_map);
        }
    }
    
    public void setAmount(float mix) {
        mAmount = mix;
    }
    
    @Override
    public void init() {
        super.init();
        // Resets the handle to 0, the value onInit treats as not yet created.
        mBitmapTexture = 0;
    }
    
    @Override
    public void destroy() {
        // The lookup texture is deleted before the base class tears down.
        GlUtil.deleteTexture(mBitmapTexture);
        super.destroy();
    }
    
    @Override
    protected void onInit() { // overridden
        super.onInit();
        mAmountUniformLoc = GLES20.glGetUniformLocation(getProgram(), "mixValue");
        // Created only while the handle is 0, so repeated onInit calls reuse one texture.
        if (mBitmapTexture == 0)
            mBitmapTexture = GlUtil.createBitmapTexture(mLomoMap);
        // Binds the lookup texture as input index 1, the second input.
        setInputFrameBuffer(mBitmapTexture, 1);
        checkGlError("onInit");
    }
    
    @Override
    protected void onPreDraw() { // overridden
        super.onPreDraw();
        setFloat(mAmountUniformLoc, mAmount);
        checkGlError("onPreDraw");
    }

    @Override
    public int nextAvailableTextureIndex() {
        return 0;
    }
}
