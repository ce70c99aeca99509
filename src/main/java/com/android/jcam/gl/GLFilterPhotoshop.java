/*
 * Builds a color filter from caller-supplied shader code, prefixed by a highp precision line and
 * the photoshop_functions raw resource so that code can call those functions.
 */
package com.android.jcam.gl;

import com.welsatia.s10cam.selfie.R;

import android.content.Context;

public class GLFilterPhotoshop extends GLFilterColor {
    public GLFilterPhotoshop(Context context, String group) {
        super("precision highp float;\n" + 
                getShaderFunc(context) + "\n\n" +
                group   
                );
    }
    
    private static String getShaderFunc(Context context) {
        return GlUtil.readTextFileFromRawResource(context, R.raw.photoshop_functions);
    }
}
