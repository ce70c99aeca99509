/*
 * Runs camera preview frames through a fixed order of GL passes and reads captures back as
 * bitmaps. Main-thread setters store volatile settings and raise dirty flags. On the GL thread,
 * prepare turns those flags into GL objects before each draw or capture, rebuilding filter chains,
 * the mask texture and output sizes only when they have changed. drawCameraFrame copies the
 * external camera texture upright into a frame buffer. drawLayout hands that texture to process
 * once per chain and draws each result into mTarget, and readPixels copies the capture frame
 * buffer into a bitmap. prepare must run before process or drawLayout, and captures run on the GL
 * thread.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;

import com.android.jcam.submenu.MaskMenu;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer of the camera preview. Each camera frame arrives in an external texture, is
 * drawn upright into a frame texture and goes through the passes: skin smoothing, the filter
 * chain of GLFilterType.getFilterSet for the chosen filter (or one chain per division in
 * multi-filter mode) mixed with the original by the filter value, the face mask, the touch blur
 * and the lomo vignette. The result is drawn to the screen cropped to the screen layout, once per
 * cell of a multi-capture grid, or offscreen for a capture.
 *
 * The setters are called from the main thread and take effect on the GL thread at the next frame
 * or capture.
 */
public class GLPreviewRenderer implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    /**
     * Log tag, used when a frame buffer turns out incomplete.
     */
    private static final String TAG = "GLPreviewRenderer";

    /**
     * NONE skips the lomo pass; CIRCLE becomes shader type 1 and RECTANGLE type 2 in
     * LomoFilter.onPreDraw.
     */
    public enum LomoType {
        NONE, CIRCLE, RECTANGLE
    }

    /**
     * Shared by both draw programs: texMatrix is the SurfaceTexture transform for the camera
     * texture and a crop matrix for every other draw.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 texMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n" +
            "}\n";

    /**
     * Samples the external camera texture, which needs the OES extension and a samplerExternalOES;
     * used only by drawCameraFrame.
     */
    private static final String FRAGMENT_SHADER_OES = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * Plain copy of a 2D texture, used for screen cells, capture cells and uploading a still
     * bitmap.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * The filter value: 0 shows the original, 1 the full filter.
     */
    private static final String MIX_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float mixValue;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 filtered = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = mix(base, filtered, mixValue);\n" +
            "}\n";

    /**
     * Sharp inside the circle around the blur centre (aspect corrected), blurred outside, with a
     * soft edge.
     */
    private static final String BLUR_MASK_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec2 center;\n" +
            "uniform float radius;\n" +
            "uniform float aspectRatio;\n" +
            "void main() {\n" +
            "    vec2 d = textureCoordinate - center;\n" +
            "    d.y = d.y * aspectRatio;\n" +
            "    float t = smoothstep(radius * 0.7, radius, length(d));\n" +
            "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
            "            texture2D(inputImageTexture2, textureCoordinate), t);\n" +
            "}\n";

    /**
     * type 1: circle vignette fading to the colour; type 2: dark border of the given width (a
     * percentage of the short side).
     */
    private static final String LOMO_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float lomoType;\n" +
            "uniform vec4 lomoColor;\n" +
            "uniform float lomoParam;\n" +
            "uniform float aspectRatio;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float t = 0.0;\n" +
            "    if (lomoType < 1.5) {\n" +
            "        vec2 d = textureCoordinate - vec2(0.5);\n" +
            "        d.y = d.y * aspectRatio;\n" +
            "        t = smoothstep(0.35, 0.75, length(d));\n" +
            "        gl_FragColor = vec4(mix(base.rgb, lomoColor.rgb, t * lomoColor.a), base.a);\n" +
            "    } else {\n" +
            "        float w = lomoParam / 100.0;\n" +
            "        vec2 e = min(textureCoordinate, vec2(1.0) - textureCoordinate);\n" +
            "        e.y = e.y * aspectRatio;\n" +
            "        t = 1.0 - smoothstep(0.0, w, min(e.x, e.y));\n" +
            "        gl_FragColor = vec4(mix(base.rgb, vec3(0.0), t * 0.8), base.a);\n" +
            "    }\n" +
            "}\n";

    /**
     * Draws one cell of the mask sprite sheet over the rectangle it covers on the frame.
     */
    private static final String MASK_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec4 maskRect;\n" +
            "uniform vec4 cellRect;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 p = (textureCoordinate - maskRect.xy) / (maskRect.zw - maskRect.xy);\n" +
            "    if (p.x >= 0.0 && p.x <= 1.0 && p.y >= 0.0 && p.y <= 1.0) {\n" +
            "        vec2 s = vec2(mix(cellRect.x, cellRect.z, p.x), mix(cellRect.y, cellRect.w, 1.0 - p.y));\n" +
            "        vec4 sprite = texture2D(inputImageTexture2, s);\n" +
            "        base = vec4(mix(base.rgb, sprite.rgb, sprite.a), base.a);\n" +
            "    }\n" +
            "    gl_FragColor = base;\n" +
            "}\n";

    /**
     * Full-viewport quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order as CUBE, so the unit square maps onto the viewport before
     * texMatrix is applied.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Passed to GLFilterGaussianBlur when prepare makes the touch-blur pass.
     */
    private static final float BLUR_SIZE = 4.0f;

    private final Context mContext;
    /**
     * Posts the SurfaceTexture-available callback from the GL thread to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mView;
    /**
     * Receives the camera SurfaceTexture each time a GL context is created.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;

    // settings, written on the main thread
    private volatile int mFilterId;
    /**
     * 1 shows the full filter; values below 1 mix the filtered image with the original in apply.
     */
    private volatile float mFilterValue = 1f;
    private volatile float mSkinSmoothingAmount;
    private volatile LomoType mLomoType = LomoType.NONE;
    private volatile int mLomoParam;
    private volatile boolean mBlurEnabled;
    /**
     * A blocked blur is skipped even while enabled.
     */
    private volatile boolean mBlurBlocked;
    /**
     * Defaults put the sharp circle in the middle of the preview with a radius of 0.4 of the
     * longer side.
     */
    private volatile float mBlurX = 0.5f, mBlurY = 0.5f, mBlurRadius = 0.4f;
    private volatile MaskMenu.MaskItem mMaskItem;
    private volatile J_FaceDetectorInfo mFaceInfo;
    private volatile int mCols = 1, mRows = 1;
    private volatile boolean mMultiFilter;
    /**
     * One filter id per division, in the order drawLayout visits them: left to right, top row
     * first.
     */
    private volatile int[] mMultiFilterIds = new int[0];
    private volatile boolean mSquare;
    /**
     * Upright frame size; while either is 0, onDrawFrame draws only black and capturePreview
     * returns null.
     */
    private volatile int mFrameWidth, mFrameHeight;
    private volatile boolean mPreviewStarted;
    /**
     * Starts true, so the first prepare builds the filter chain.
     */
    private volatile boolean mFiltersDirty = true;
    /**
     * Set by setMask and by a new context; prepare then rebuilds the mask texture from mMaskItem.
     */
    private volatile boolean mMaskDirty;

    // GL state, on the GL thread
    private int mSurfaceWidth, mSurfaceHeight;
    /**
     * External OES texture that the SurfaceTexture fills with camera frames.
     */
    private int mCameraTexture;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Transform reported by the SurfaceTexture for its latest frame, applied to texture
     * coordinates in drawCameraFrame.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * Scratch matrix returned by cropMatrix; each result is used before the next call overwrites
     * it.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * True once a camera frame has arrived since the surface was created or the preview was
     * stopped; gates updateTexImage.
     */
    private boolean mFrameReceived;
    private int mDrawProgramOES, mDrawProgram2D;
    private final FloatBuffer mCubeBuffer = GlUtil.createFloatBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = GlUtil.createFloatBuffer(TEXTURE);
    private final FrameBuffer mCameraFrame = new FrameBuffer();
    private final FrameBuffer mCaptureFrame = new FrameBuffer();
    /**
     * Size the passes were last sized for; setting it to 0 makes prepare send the output size to
     * every pass again.
     */
    private int mProcessWidth, mProcessHeight;

    private GLFilterBase mFilter;
    /**
     * One chain per division in multi-filter mode; empty otherwise, while mFilter holds the single
     * chain.
     */
    private GLFilterBase[] mDivisionFilters = new GLFilterBase[0];
    private GLFilterBase mSkinSmoothingFilter;
    /**
     * Mixes the skin-smoothed image with its input when the amount is below 1.
     */
    private final MixFilter mSkinMixFilter = new MixFilter();
    /**
     * Mixes the filter chain's output with its input when the filter value is below 1.
     */
    private final MixFilter mValueMixFilter = new MixFilter();
    private GLFilterGaussianBlur mBlurFilter;
    private final BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter();
    private final LomoFilter mLomoFilter = new LomoFilter();
    private final MaskFilter mMaskFilter = new MaskFilter();
    /**
     * 0 means no mask is drawn; nonzero only after prepare has called mMaskFilter.setSprite.
     */
    private int mMaskTexture;
    private boolean mInitialized;
    /**
     * Frame buffer that drawCell draws into: 0 is the screen, and captures point it at
     * mCaptureFrame.
     */
    private int mTarget;

    public GLPreviewRenderer(Context context) {
        mContext = context;
    }

    public void setView(GLSurfaceView view, TextureView.SurfaceTextureListener listener) {
        mView = view;
        mSurfaceTextureListener = listener;
    }

    // settings

    public void setFilterId(int id) {
        mFilterId = id;
        mFiltersDirty = true;
        requestRender();
    }

    public void setFilterValue(float value) {
        mFilterValue = value;
        requestRender();
    }

    public void setSkinSmoothingAmount(float amount) {
        mSkinSmoothingAmount = amount;
        requestRender();
    }

    public void setLomo(LomoType type, int param) {
        mLomoType = type;
        mLomoParam = param;
        requestRender();
    }

    public void setBlur(boolean enabled, boolean blocked) {
        mBlurEnabled = enabled;
        mBlurBlocked = blocked;
        requestRender();
    }

    /**
     * Centre as a fraction of the preview (from its top left) and radius as a fraction of its
     * longer side.
     */
    public void setBlurCenter(float x, float y, float radius) {
        mBlurX = x;
        mBlurY = y;
        mBlurRadius = radius;
        requestRender();
    }

    public void setMask(MaskMenu.MaskItem item) {
        mMaskItem = item;
        mMaskDirty = true;
        requestRender();
    }

    public void setFaceInfo(J_FaceDetectorInfo info) {
        mFaceInfo = info;
        requestRender();
    }

    public void setScreenLayout(int cols, int rows, boolean multiFilter, int[] filterIds) {
        mCols = cols;
        mRows = rows;
        mMultiFilter = multiFilter;
        // The array is cloned, so later changes to the caller's array don't reach the GL thread;
        // null becomes no divisions.
        mMultiFilterIds = filterIds == null ? new int[0] : filterIds.clone();
        mFiltersDirty = true;
        requestRender();
    }

    public void setSquare(boolean square) {
        mSquare = square;
        requestRender();
    }

    /**
     * Size of the camera frame as the sensor gives it; a display orientation of 90 or 270 turns
     * it upright.
     */
    public void setFrameSize(int width, int height, int displayOrientation) {
        // A turned sensor frame swaps its sides: 1280x720 at 90 degrees becomes 720x1280.
        if (displayOrientation % 180 != 0) {
            mFrameWidth = height;
            mFrameHeight = width;
        } else {
            mFrameWidth = width;
            mFrameHeight = height;
        }
        requestRender();
    }

    public void setPreviewStarted(boolean started) {
        mPreviewStarted = started;
        if (!started) {
            // After a stop, nothing is drawn until the camera delivers a new frame.
            mFrameReceived = false;
        }
        requestRender();
    }

    private void requestRender() {
        // Before setView there is no view to wake, so the setting just waits for the next frame.
        if (mView != null) {
            mView.requestRender();
        }
    }

    // GLSurfaceView.Renderer

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: every GL object made before is gone.
        mInitialized = false;
        mFiltersDirty = true;
        mMaskDirty = true;
        mFilter = null;
        mDivisionFilters = new GLFilterBase[0];
        mSkinSmoothingFilter = null;
        mBlurFilter = null;
        mMaskTexture = 0;
        // The ids name objects of the lost context, so they are dropped rather than deleted.
        mCameraFrame.forget();
        mCaptureFrame.forget();

        // A new camera texture and SurfaceTexture are made for every context, since the old ones
        // belong to the lost one.
        mCameraTexture = createExternalTexture();
        final SurfaceTexture surfaceTexture = new SurfaceTexture(mCameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        mSurfaceTexture = surfaceTexture;
        mFrameReceived = false;

        // The listener is called on the main thread with the size onSurfaceChanged has stored by
        // the time the runnable runs.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTextureListener != null) {
                    mSurfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture,
                            mSurfaceWidth, mSurfaceHeight);
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Any frame arrival marks the texture as updatable and asks for a draw.
        mFrameReceived = true;
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The whole surface is cleared to black, so the area outside the layout rect, and every
        // skipped frame, stays black.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Skips drawing until the preview runs, a frame has arrived, a SurfaceTexture exists and
        // the frame size is known.
        if (!mPreviewStarted || !mFrameReceived || mSurfaceTexture == null
                || mFrameWidth == 0 || mFrameHeight == 0) {
            return;
        }

        // Latches the newest camera frame into mCameraTexture; its transform must be read after
        // this call.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        // The volatile size is read once, so prepare, the camera copy and the layout all use the
        // same size this frame.
        int frameWidth = mFrameWidth, frameHeight = mFrameHeight;
        prepare(frameWidth, frameHeight);
        drawCameraFrame(frameWidth, frameHeight);
        // Advances the mask animation one cell per drawn frame; mMaskTexture is nonzero only after
        // setSprite, so mItem is set.
        if (mMaskTexture != 0) {
            mMaskFilter.nextFrame();
        }

        // the screen: the layout rect centred in the surface
        float ratio = mSquare ? 1f : 4f / 3f;
        // Layout is width by width times ratio, fitted and centred: a 1080x2200 surface at 4:3
        // gives 1080x1440 with bottom 380, square gives 1080x1080 with bottom 560.
        int layoutWidth = Math.min(mSurfaceWidth, (int) (mSurfaceHeight / ratio));
        int layoutHeight = (int) (layoutWidth * ratio);
        int left = (mSurfaceWidth - layoutWidth) / 2;
        int bottom = (mSurfaceHeight - layoutHeight) / 2;
        // Draws to the screen rather than a capture buffer.
        mTarget = 0;
        drawLayout(mCameraFrame.mTexture, frameWidth, frameHeight, left, bottom, layoutWidth,
                layoutHeight, false, mMultiFilter);
    }

    // passes

    /**
     * Makes the GL objects the current settings need, at the given processing size.
     */
    private void prepare(int width, int height) {
        // The renderer's own programs and passes are made once per context; the output sizes must
        // then be sent again.
        if (!mInitialized) {
            mDrawProgramOES = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
            mDrawProgram2D = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
            mSkinMixFilter.init();
            mValueMixFilter.init();
            mBlurMaskFilter.init();
            mLomoFilter.init();
            mMaskFilter.init();
            mInitialized = true;
            mProcessWidth = 0;
        }
        // Every chain is destroyed and rebuilt on a change of filter id or screen layout, then
        // resized below.
        if (mFiltersDirty) {
            mFiltersDirty = false;
            destroyFilter(mFilter);
            for (GLFilterBase filter : mDivisionFilters) {
                destroyFilter(filter);
            }
            mFilter = null;
            mDivisionFilters = new GLFilterBase[0];
            // Multi-filter mode builds one chain per id and leaves mFilter null; otherwise only
            // mFilter is built.
            if (mMultiFilter) {
                int[] ids = mMultiFilterIds;
                mDivisionFilters = new GLFilterBase[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    mDivisionFilters[i] = GLFilterType.getFilterSet(mContext, ids[i]);
                    mDivisionFilters[i].init();
                }
            } else {
                mFilter = GLFilterType.getFilterSet(mContext, mFilterId);
                mFilter.init();
            }
            mProcessWidth = 0;
        }
        // The skin-smoothing chain and the blur pass are made together, after a new context or a
        // release.
        if (mSkinSmoothingFilter == null) {
            mSkinSmoothingFilter = GLFilterType.getFilterSet(mContext,
                    GLFilterType.ID_SKIN_SMOOTHING);
            mSkinSmoothingFilter.init();
            mBlurFilter = new GLFilterGaussianBlur(BLUR_SIZE);
            mBlurFilter.init();
            mProcessWidth = 0;
        }
        // The old mask texture is removed first, so an unready or cleared mask leaves mMaskTexture
        // at 0 and no mask is drawn.
        if (mMaskDirty) {
            mMaskDirty = false;
            GlUtil.deleteTexture(mMaskTexture);
            mMaskTexture = 0;
            MaskMenu.MaskItem item = mMaskItem;
            if (item != null && item.mId != MaskMenu.MASK_NONE && item.isMaskReady()) {
                Bitmap sprite = item.getBitmap(mContext);
                if (sprite != null) {
                    mMaskTexture = GlUtil.createBitmapTexture(sprite);
                    mMaskFilter.setSprite(item, sprite.getWidth(), sprite.getHeight());
                    // The sprite bitmap is recycled right away; from here on only the texture and
                    // the cell sizes from setSprite are kept.
                    sprite.recycle();
                }
            }
        }
        // Sizes are sent only when the processing size changes or a pass was just made; every pass
        // renders at the frame's size.
        if (mProcessWidth != width || mProcessHeight != height) {
            mProcessWidth = width;
            mProcessHeight = height;
            if (mFilter != null) mFilter.setOutputSize(width, height);
            for (GLFilterBase filter : mDivisionFilters) {
                filter.setOutputSize(width, height);
            }
            mSkinSmoothingFilter.setOutputSize(width, height);
            mBlurFilter.setOutputSize(width, height);
            mSkinMixFilter.setOutputSize(width, height);
            mValueMixFilter.setOutputSize(width, height);
            mBlurMaskFilter.setOutputSize(width, height);
            mLomoFilter.setOutputSize(width, height);
            mMaskFilter.setOutputSize(width, height);
        }
    }

    private static void destroyFilter(GLFilterBase filter) {
        if (filter != null) {
            filter.destroy();
        }
    }

    /**
     * The camera frame, upright, into the frame texture.
     */
    private void drawCameraFrame(int width, int height) {
        // Makes or resizes the frame texture and its frame buffer to the upright size.
        mCameraFrame.setup(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCameraFrame.mFrameBuffer);
        GLES20.glViewport(0, 0, width, height);
        // The SurfaceTexture transform both turns the frame upright and maps it into this buffer.
        drawTexture(mDrawProgramOES, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraTexture, mSTMatrix);
    }

    /**
     * Runs the effect passes over the input texture and returns the texture of the result. With a
     * division index, the chain of that division is used instead of the chosen filter's.
     */
    private int process(int input, int division) {
        int texture = input;

        // Skin smoothing runs first, so the filter chain works on the smoothed image; an amount of
        // 0 or less skips it.
        float skin = mSkinSmoothingAmount;
        if (skin > 0f) {
            texture = apply(mSkinSmoothingFilter, texture, skin, mSkinMixFilter);
        }

        // A division index of 0 or more picks that division's chain; -1 picks the single chosen
        // filter.
        GLFilterBase filter = division >= 0 ? mDivisionFilters[division] : mFilter;
        if (filter != null) {
            // Divisions always get the full filter; only the single chain follows the filter
            // value.
            texture = apply(filter, texture, division >= 0 ? 1f : mFilterValue, mValueMixFilter);
        }

        J_FaceDetectorInfo face = mFaceInfo;
        // The mask is drawn only with a ready sprite, at least one face, and eyes that place gives
        // a rectangle for.
        if (mMaskTexture != 0 && face != null && face.faceCount > 0
                && mMaskFilter.place(face, mProcessWidth, mProcessHeight)) {
            mMaskFilter.setInputFrameBuffer(texture);
            // The sprite sheet goes to slot 1, the image so far to slot 0.
            mMaskFilter.setInputFrameBuffer(mMaskTexture, 1);
            mMaskFilter.draw();
            texture = mMaskFilter.getOutputTexture();
        }

        // The blurred copy and the sharp image are mixed by the circle mask, so the blur pass must
        // draw before the mask pass.
        if (mBlurEnabled && !mBlurBlocked) {
            mBlurFilter.setInputFrameBuffer(texture);
            mBlurFilter.draw();
            // The y of the centre is flipped, since the setter measures from the top and texture
            // coordinates from the bottom; the aspect is height over width.
            mBlurMaskFilter.set(mBlurX, 1f - mBlurY, mBlurRadius,
                    (float) mProcessHeight / mProcessWidth);
            mBlurMaskFilter.setInputFrameBuffer(texture);
            mBlurMaskFilter.setInputFrameBuffer(mBlurFilter.getOutputTexture(), 1);
            mBlurMaskFilter.draw();
            texture = mBlurMaskFilter.getOutputTexture();
        }

        // Lomo runs last, so the vignette or border also covers the mask and blur.
        if (mLomoType != LomoType.NONE) {
            mLomoFilter.set(mLomoType, mLomoParam, (float) mProcessHeight / mProcessWidth);
            mLomoFilter.setInputFrameBuffer(texture);
            mLomoFilter.draw();
            texture = mLomoFilter.getOutputTexture();
        }
        return texture;
    }

    /**
     * Runs the filter at the given strength: a filter marked for the value range scales its own
     * effect, any other is mixed with its input.
     */
    private static int apply(GLFilterBase filter, int input, float value, MixFilter mixFilter) {
        // The value is set before drawing, as filters marked for the value range scale their
        // effect by it.
        filter.setValue(value);
        filter.setInputFrameBuffer(input);
        filter.draw();
        // At full strength, or when the filter scales itself, its output is the result and no mix
        // pass runs.
        if (filter.isSupportValueRange() || value >= 1f) {
            return filter.getOutputTexture();
        }
        // Otherwise the output is mixed with the input: at 0.3 each pixel is 0.7 of the input plus
        // 0.3 of the filtered image.
        mixFilter.setMix(value);
        mixFilter.setInputFrameBuffer(input);
        mixFilter.setInputFrameBuffer(filter.getOutputTexture(), 1);
        mixFilter.draw();
        return mixFilter.getOutputTexture();
    }

    /**
     * Draws the source frame, processed, into the layout rect of the target frame buffer: the
     * whole frame centre-cropped, each grid cell showing the frame cropped to the cell
     * (multi-capture), or each division showing its part through its own chain (multi-filter).
     * With oneCell only one cell is drawn, filling the rect (a multi-capture shot).
     */
    private void drawLayout(int source, int sourceWidth, int sourceHeight, int left, int bottom,
                            int width, int height, boolean oneCell, boolean multiFilter) {
        int cols = mCols, rows = mRows;
        // Each division gets its own chain, and process reuses the same passes and output
        // textures, so each result is drawn before the next division is processed.
        if (multiFilter) {
            float[] crop = cropRect(sourceWidth, sourceHeight, width, height);
            int index = 0;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++, index++) {
                    // Cells beyond the number of chains stay black.
                    if (index >= mDivisionFilters.length) return;
                    int texture = process(source, index);
                    // the division's part of the layout shows the same part of the frame
                    float u0 = crop[0] + (crop[2] - crop[0]) * col / cols;
                    float u1 = crop[0] + (crop[2] - crop[0]) * (col + 1) / cols;
                    // Row 0 is the top row, so its v range starts at the top of the crop and runs
                    // downward.
                    float v1 = crop[3] - (crop[3] - crop[1]) * row / rows;
                    float v0 = crop[3] - (crop[3] - crop[1]) * (row + 1) / rows;
                    int x = left + width * col / cols;
                    // Row 0 is placed at the top of the rect, since GL viewports count y from the
                    // bottom.
                    int y = bottom + height * (rows - row - 1) / rows;
                    drawCell(texture, x, y, left + width * (col + 1) / cols - x,
                            bottom + height * (rows - row) / rows - y,
                            cropMatrix(u0, v0, u1, v1));
                }
            }
            return;
        }

        // Without divisions the frame is processed once and the same texture is drawn into every
        // cell.
        int texture = process(source, -1);
        // A single cell, or one multi-capture shot, shows the processed frame centre-cropped to
        // the whole rect.
        if (oneCell || (cols == 1 && rows == 1)) {
            float[] crop = cropRect(sourceWidth, sourceHeight, width, height);
            drawCell(texture, left, bottom, width, height,
                    cropMatrix(crop[0], crop[1], crop[2], crop[3]));
            return;
        }
        // In a multi-capture grid each cell shows the whole processed frame cropped to the cell's
        // own aspect.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = left + width * col / cols;
                int y = bottom + height * row / rows;
                // Each edge is computed from the next boundary, so cells tile with no gaps: a
                // 1000-pixel width in 3 columns gives widths 333, 333 and 334.
                int w = left + width * (col + 1) / cols - x;
                int h = bottom + height * (row + 1) / rows - y;
                // A 540x720 cell of a 2x2 grid over a 720x960 frame has the frame's own aspect, so
                // nothing is cropped.
                float[] crop = cropRect(sourceWidth, sourceHeight, w, h);
                drawCell(texture, x, y, w, h, cropMatrix(crop[0], crop[1], crop[2], crop[3]));
            }
        }
    }

    private void drawCell(int texture, int x, int y, int width, int height, float[] texMatrix) {
        // Binds the target every time, as the passes in process leave other frame buffers bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTarget);
        GLES20.glViewport(x, y, width, height);
        drawTexture(mDrawProgram2D, GLES20.GL_TEXTURE_2D, texture, texMatrix);
    }

    /**
     * The centred part of the source (u0, v0, u1, v1 in texture coordinates) with the aspect of
     * the target.
     */
    private static float[] cropRect(int sourceWidth, int sourceHeight, int targetWidth,
                                    int targetHeight) {
        float sourceAspect = (float) sourceWidth / sourceHeight;
        float targetAspect = (float) targetWidth / targetHeight;
        // A narrower target keeps the full height and crops the sides: a 0.75 source into a 0.5
        // target keeps u from about 0.167 to 0.833.
        if (targetAspect < sourceAspect) {
            float w = targetAspect / sourceAspect;
            return new float[]{(1f - w) / 2f, 0f, (1f + w) / 2f, 1f};
        }
        // A wider or equal target keeps the full width: a 0.75 source into a square keeps v from
        // 0.125 to 0.875.
        float h = sourceAspect / targetAspect;
        return new float[]{0f, (1f - h) / 2f, 1f, (1f + h) / 2f};
    }

    private float[] cropMatrix(float u0, float v0, float u1, float v1) {
        // Maps a unit coordinate u to u0 + u * (u1 - u0), and v likewise; the shared array is
        // returned, not a copy.
        android.opengl.Matrix.setIdentityM(mTexMatrix, 0);
        android.opengl.Matrix.translateM(mTexMatrix, 0, u0, v0, 0f);
        android.opengl.Matrix.scaleM(mTexMatrix, 0, u1 - u0, v1 - v0, 1f);
        return mTexMatrix;
    }

    private void drawTexture(int program, int target, int texture, float[] texMatrix) {
        GLES20.glUseProgram(program);
        // Attribute and uniform locations are looked up on every draw, so the same method serves
        // both programs.
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        mCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        // texMatrix transforms the texture corners before sampling, which is how crops and the
        // camera transform are applied.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false,
                texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Four vertices of CUBE draw the quad over the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // Unbinds the texture so the next pass starts from a clear binding on unit 0.
        GLES20.glBindTexture(target, 0);
    }

    // capture (on the GL thread)

    /**
     * The current frame through the passes, at the frame's size cropped to the screen layout
     * (one cell of a multi-capture grid), turned by the orientation.
     */
    public Bitmap capturePreview(int orientation) {
        int frameWidth = mFrameWidth, frameHeight = mFrameHeight;
        // Without a known frame size there is nothing to capture.
        if (frameWidth == 0 || frameHeight == 0) return null;

        prepare(frameWidth, frameHeight);
        // The frame texture is made even with no frame, so the passes below always have an input.
        mCameraFrame.setup(frameWidth, frameHeight);
        // With no camera frame yet, the frame texture is not redrawn and the passes work on its
        // current contents.
        if (mFrameReceived && mSurfaceTexture != null) {
            drawCameraFrame(frameWidth, frameHeight);
        }

        float ratio = mSquare ? 1f : 4f / 3f;
        int width = frameWidth;
        // The capture is the frame fitted to the layout ratio: a 720x1280 frame gives 720x960 at
        // 4:3 and 720x720 when square.
        int height = Math.min(frameHeight, (int) (frameWidth * ratio));
        boolean multiFilter = mMultiFilter;
        // A multi-capture grid captures one cell per shot, so the size shrinks to one cell:
        // 720x960 in a 2x2 grid gives 360x480.
        boolean oneCell = !multiFilter && mCols * mRows > 1;
        if (oneCell) {
            width /= mCols;
            height /= mRows;
        }
        mCaptureFrame.setup(width, height);
        // drawLayout draws into the capture buffer while mTarget points at it.
        mTarget = mCaptureFrame.mFrameBuffer;
        drawLayout(mCameraFrame.mTexture, frameWidth, frameHeight, 0, 0, width, height, oneCell,
                multiFilter);
        // Later draws go back to the screen.
        mTarget = 0;
        // the preview texture is already mirrored as the screen shows it
        return readPixels(width, height, false, orientation);
    }

    /**
     * A still picture, whole, through the same passes, turned by the orientation; mirror makes it
     * look as the mirrored preview does.
     */
    public Bitmap captureBitmap(Bitmap bitmap, boolean mirror, int orientation) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        prepare(width, height);
        // A temporary frame buffer holds the upright picture at its full size.
        FrameBuffer picture = new FrameBuffer();
        picture.setup(width, height);
        int texture = GlUtil.createBitmapTexture(bitmap);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, picture.mFrameBuffer);
        GLES20.glViewport(0, 0, width, height);
        // bitmap rows run top down, texture rows bottom up
        drawTexture(mDrawProgram2D, GLES20.GL_TEXTURE_2D, texture, cropMatrix(0f, 1f, 1f, 0f));
        // The uploaded texture is needed only for this copy.
        GlUtil.deleteTexture(texture);

        mCaptureFrame.setup(width, height);
        mTarget = mCaptureFrame.mFrameBuffer;
        // Drawn as one cell with the single chain: the picture's own size is the layout, so
        // cropRect keeps the whole picture.
        drawLayout(picture.mTexture, width, height, 0, 0, width, height, true, false);
        mTarget = 0;
        // The temporary buffer is freed once the passes have drawn into mCaptureFrame.
        picture.release();
        return readPixels(width, height, mirror, orientation);
    }

    private Bitmap readPixels(int width, int height, boolean mirror, int orientation) {
        // Four bytes per pixel, for RGBA with unsigned bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCaptureFrame.mFrameBuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Rewinds to the start so copyPixelsFromBuffer reads from the first pixel.
        buffer.rewind();

        Bitmap pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.copyPixelsFromBuffer(buffer);
        // GL rows are bottom up
        Matrix m = new Matrix();
        // A scale of -1 on y flips the bottom-up GL rows; -1 on x mirrors; the rotation then
        // applies the orientation.
        m.setScale(mirror ? -1f : 1f, -1f);
        m.postRotate(orientation);
        Bitmap result = Bitmap.createBitmap(pixels, 0, 0, width, height, m, false);
        // createBitmap can return the same bitmap, which must not be recycled then.
        if (result != pixels) pixels.recycle();
        return result;
    }

    public void release() {
        destroyFilter(mFilter);
        for (GLFilterBase filter : mDivisionFilters) {
            destroyFilter(filter);
        }
        destroyFilter(mSkinSmoothingFilter);
        destroyFilter(mBlurFilter);
        // The renderer's own passes and programs hold GL objects only after prepare's first-time
        // setup.
        if (mInitialized) {
            mSkinMixFilter.destroy();
            mValueMixFilter.destroy();
            mBlurMaskFilter.destroy();
            mLomoFilter.destroy();
            mMaskFilter.destroy();
            GLES20.glDeleteProgram(mDrawProgramOES);
            GLES20.glDeleteProgram(mDrawProgram2D);
        }
        GlUtil.deleteTexture(mMaskTexture);
        mCameraFrame.release();
        mCaptureFrame.release();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Cleared fields and raised flags make the next prepare build everything again.
        mFilter = null;
        mDivisionFilters = new GLFilterBase[0];
        mSkinSmoothingFilter = null;
        mBlurFilter = null;
        mMaskTexture = 0;
        mInitialized = false;
        mFiltersDirty = true;
        mMaskDirty = true;
    }

    // GL helpers

    private static int createExternalTexture() {
        // Makes a texture on the external OES target, with linear filtering and edge clamping, for
        // the SurfaceTexture to fill.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * A texture of a given size with a frame buffer drawing into it.
     */
    private static class FrameBuffer {
        /**
         * All zero while nothing is allocated, which setup and release rely on.
         */
        int mTexture, mFrameBuffer, mWidth, mHeight;

        void setup(int width, int height) {
            // An existing buffer of the same size is kept as it is, contents included.
            if (width == mWidth && height == mHeight && mFrameBuffer != 0) return;
            release();
            // A zero size leaves the buffer released, with all fields 0.
            if (width == 0 || height == 0) return;
            mWidth = width;
            mHeight = height;
            mTexture = GlUtil.createTexture(width, height);
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            mFrameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mTexture, 0);
            // An incomplete buffer is only logged; setup goes on.
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                    != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "incomplete frame buffer " + width + "x" + height);
            }
            // Leaves the default frame buffer bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        void release() {
            // Frees the GL objects, then clears the fields so setup will make new ones.
            if (mFrameBuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            }
            GlUtil.deleteTexture(mTexture);
            forget();
        }

        /**
         * Drops the ids of a lost context.
         */
        void forget() {
            // Zeroes the fields without deleting anything, for ids that no longer name objects.
            mTexture = mFrameBuffer = mWidth = mHeight = 0;
        }
    }

    // passes of the renderer's own

    private static class MixFilter extends GLFilterTwoInput {
        /**
         * Mixes slot 0 and slot 1 by mixValue, as in MIX_FRAGMENT_SHADER.
         */
        private int mValueLocation;
        /**
         * 1 gives the slot 1 image unchanged until setMix is called.
         */
        private float mMix = 1f;

        MixFilter() {
            super(MIX_FRAGMENT_SHADER);
        }

        void setMix(float mix) {
            mMix = mix;
        }

        @Override
        protected void onInit() {
            super.onInit();
            mValueLocation = GLES20.glGetUniformLocation(getProgram(), "mixValue");
        }

        @Override
        protected void onPreDraw() {
            super.onPreDraw();
            setFloat(mValueLocation, mMix);
        }
    }

    /**
     * Mixes a sharp image in slot 0 with its blurred copy in slot 1 by distance from the centre.
     */
    private static class BlurMaskFilter extends GLFilterTwoInput {
        private int mCenterLocation, mRadiusLocation, mAspectLocation;
        private float mX, mY, mRadius, mAspect = 1f;

        BlurMaskFilter() {
            super(BLUR_MASK_FRAGMENT_SHADER);
        }

        /**
         * Centre in texture coordinates; radius as a fraction of the longer side.
         */
        void set(float x, float y, float radius, float aspectRatio) {
            // The shader scales y by the aspect, so distances are in widths: radius 0.4 with
            // aspect 1.333 becomes 0.533, which is 0.4 of the 1.333-width height.
            mX = x;
            mY = y;
            mAspect = aspectRatio;
            // in units of the width, which the shader measures in
            mRadius = radius * Math.max(1f, aspectRatio);
        }

        @Override
        protected void onInit() {
            super.onInit();
            mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
            mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
            mAspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        }

        @Override
        protected void onPreDraw() {
            super.onPreDraw();
            GLES20.glUniform2f(mCenterLocation, mX, mY);
            setFloat(mRadiusLocation, mRadius);
            setFloat(mAspectLocation, mAspect);
        }
    }

    /**
     * Applies LOMO_FRAGMENT_SHADER's circle vignette or rectangular border to its single input.
     */
    private static class LomoFilter extends GLFilterBase {
        private int mTypeLocation, mColorLocation, mParamLocation, mAspectLocation;
        private LomoType mType = LomoType.NONE;
        private int mParam;
        private float mAspect = 1f;

        LomoFilter() {
            super(LOMO_FRAGMENT_SHADER);
        }

        /**
         * For CIRCLE the parameter is an ARGB colour, for RECTANGLE the border width in percent.
         */
        void set(LomoType type, int param, float aspectRatio) {
            mType = type;
            mParam = param;
            mAspect = aspectRatio;
        }

        @Override
        protected void onInit() {
            super.onInit();
            mTypeLocation = GLES20.glGetUniformLocation(getProgram(), "lomoType");
            mColorLocation = GLES20.glGetUniformLocation(getProgram(), "lomoColor");
            mParamLocation = GLES20.glGetUniformLocation(getProgram(), "lomoParam");
            mAspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        }

        @Override
        protected void onPreDraw() {
            super.onPreDraw();
            // Anything other than CIRCLE, here RECTANGLE, selects the border branch of the shader.
            setFloat(mTypeLocation, mType == LomoType.CIRCLE ? 1f : 2f);
            // The parameter is split as ARGB into 0..1 floats: 0x80FF0000 gives red 1, green 0,
            // blue 0 and alpha about 0.5.
            GLES20.glUniform4f(mColorLocation, ((mParam >> 16) & 0xff) / 255f,
                    ((mParam >> 8) & 0xff) / 255f, (mParam & 0xff) / 255f,
                    ((mParam >>> 24) & 0xff) / 255f);
            // The raw parameter is passed as well; only the border branch reads it, as a width in
            // percent.
            setFloat(mParamLocation, mParam);
            setFloat(mAspectLocation, mAspect);
        }
    }

    /**
     * Places the mask so that the eye points of its sprite cell fall on the first face's eyes,
     * and steps through the cells of an animated sheet one per frame.
     */
    private static class MaskFilter extends GLFilterTwoInput {
        /**
         * Mask rect and cell rect are sent as uniforms on each draw.
         */
        private int mMaskRectLocation, mCellRectLocation;
        /**
         * Mask rectangle in texture coordinates: left, bottom, right, top.
         */
        private final float[] mMaskRect = new float[4];
        private MaskMenu.MaskItem mItem;
        private int mCellWidth, mCellHeight;
        /**
         * Index of the sprite cell shown, from 0 up to the cell count minus 1.
         */
        private int mCell;

        MaskFilter() {
            super(MASK_FRAGMENT_SHADER);
        }

        void setSprite(MaskMenu.MaskItem item, int width, int height) {
            mItem = item;
            // Cell size is the sheet size over the columns and rows, with at least 1 of each so
            // the division never fails.
            mCellWidth = width / Math.max(item.mMaskAniCol, 1);
            mCellHeight = height / Math.max(item.mMaskAniRow, 1);
            mCell = 0;
        }

        /**
         * Eyes are fractions of the frame from its top left. Returns false when the eyes give no
         * place.
         */
        boolean place(J_FaceDetectorInfo face, int frameWidth, int frameHeight) {
            // No item, no eyes, or an empty cell gives no placement and the mask is skipped.
            if (mItem == null || face.leftEyes.length == 0 || face.rightEyes.length == 0
                    || mCellWidth == 0 || mCellHeight == 0) {
                return false;
            }
            // Only the first face's first pair of eyes is used.
            PointF left = face.leftEyes[0], right = face.rightEyes[0];
            // The item's eye positions are multiplied by the cell size below, so they are used as
            // fractions of the cell.
            float eyeLeftX = mItem.getLeftEyeX(mCellWidth);
            float eyeRightX = mItem.getRightEyeX(mCellWidth);
            float eyeY = mItem.getEyeY(mCellHeight);
            // Distance between the eyes in pixels of the frame, as a tilted face still has its
            // full eye spacing.
            float eyesOnFace = (float) Math.hypot((right.x - left.x) * frameWidth,
                    (right.y - left.y) * frameHeight);
            float eyesOnSprite = Math.abs(eyeRightX - eyeLeftX) * mCellWidth;
            if (eyesOnFace <= 0f || eyesOnSprite <= 0f) return false;

            // Example: eyes 144 pixels apart on the frame and 80 on a 200-pixel cell give scale
            // 1.8, so the mask is drawn 360 pixels wide.
            float scale = eyesOnFace / eyesOnSprite;
            float x0 = left.x * frameWidth - eyeLeftX * mCellWidth * scale;
            float y0 = left.y * frameHeight - eyeY * mCellHeight * scale;
            float x1 = x0 + mCellWidth * scale;
            float y1 = y0 + mCellHeight * scale;
            // texture coordinates run bottom up
            mMaskRect[0] = x0 / frameWidth;
            // Continuing: a left eye at (288, 384) on a 720x960 frame with sprite eye fractions
            // 0.3 and 0.4 gives the rect (0.25, 0.375, 0.75, 0.75).
            mMaskRect[1] = 1f - y1 / frameHeight;
            mMaskRect[2] = x1 / frameWidth;
            mMaskRect[3] = 1f - y0 / frameHeight;
            return true;
        }

        void nextFrame() {
            // Cycles through the cells and wraps; an item with no animation count stays on cell 0.
            int count = Math.max(mItem.mMaskAniCount, 1);
            mCell = (mCell + 1) % count;
        }

        @Override
        protected void onInit() {
            super.onInit();
            mMaskRectLocation = GLES20.glGetUniformLocation(getProgram(), "maskRect");
            mCellRectLocation = GLES20.glGetUniformLocation(getProgram(), "cellRect");
        }

        @Override
        protected void onPreDraw() {
            super.onPreDraw();
            // The cell index is read row by row across the sheet: with 4 columns and 3 rows, cell
            // 5 is column 1 and row 1, giving the rect (0.25, 0.333, 0.5, 0.667).
            int cols = Math.max(mItem.mMaskAniCol, 1), rows = Math.max(mItem.mMaskAniRow, 1);
            int col = mCell % cols, row = mCell / cols;
            GLES20.glUniform4f(mMaskRectLocation, mMaskRect[0], mMaskRect[1], mMaskRect[2],
                    mMaskRect[3]);
            GLES20.glUniform4f(mCellRectLocation, (float) col / cols, (float) row / rows,
                    (float) (col + 1) / cols, (float) (row + 1) / rows);
        }
    }
}
