package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2.0 helpers of the filters: shader text from raw resources, programs, textures.
 * Every method but readTextFileFromRawResource must run on the GL thread.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Reads a raw resource (a shader file) as text, lines joined by '\n'; null if it can't be
     * read.
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        InputStream in = context.getResources().openRawResource(resourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder text = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line terminator, so '\n' is put back after every line, the
                // last one included. Without it a // comment or a preprocessor line in the shader
                // would run into the next line.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileFromRawResource(), " + e.getMessage());
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and the resource stream
                // beneath it.
                reader.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
        return text.toString();
    }

    /**
     * Compiles both shaders and links them into a program; 0 if either fails (the log says why).
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // The compile error is already logged by loadShader, so 0 is returned before any program
        // object is made.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The program keeps the compiled code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Deleting the shaders before this check is allowed: GL keeps a shader that is flagged for
        // deletion until it is detached, and the program still holds both.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "createProgram(), link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // 0 is GL_FALSE, the status of a failed compile.
        if (status[0] == 0) {
            Log.e(TAG, "loadShader(), compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Uploads a bitmap as a GL_TEXTURE_2D (linear, clamped to edge) and returns its id.
     */
    public static int createBitmapTexture(Bitmap bitmap) {
        int texture = genTexture();
        // genTexture leaves the new texture bound, and this uploads into whatever is bound. Size,
        // format and type come from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /**
     * Creates an empty RGBA GL_TEXTURE_2D of the given size (linear, clamped) and returns its id.
     */
    public static int createTexture(int width, int height) {
        int texture = genTexture();
        // Null data allocates storage without filling it, so the pixels are undefined until
        // something renders into the texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return texture;
    }

    private static int genTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // glTexParameteri acts on the bound texture, so the bind must come first. Callers rely on
        // the texture still being bound after return.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // A filter without mipmaps is needed because the GL default minification filter uses
        // mipmaps and would leave a level-0-only texture incomplete. Clamp to edge also lets
        // non-power-of-two sizes sample in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Deletes a texture; id 0 (none) is left alone.
     */
    public static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        }
    }

    /**
     * Logs every pending GL error with the name of the operation that raised it.
     */
    public static void checkGlError(String op) {
        int error;
        // Each glGetError call returns and clears one flag, so the loop drains them all, and a
        // later check won't report an earlier error.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Wraps coordinates in a direct, native-order FloatBuffer for glVertexAttribPointer.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // 4 bytes per float, e.g. 8 coordinates take 32 bytes. GL reads this memory as it is, so
        // it is direct and in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end. Rewinding makes GL read from the first coordinate.
        buffer.put(coords).position(0);
        return buffer;
    }
}
