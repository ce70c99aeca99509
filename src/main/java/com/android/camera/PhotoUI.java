/*
 * Builds and drives the photo capture screen: it inflates the layout into the given root view,
 * sizes the preview area, wires every on-screen control and the filter, screen layout, mask and
 * time stamp submenus to the PhotoModule controller and to the GL PreviewController, and relays
 * focus, face, zoom and gesture events between them. Camera preview frames arrive in
 * onPreviewFrame and go to the PreviewCallbackProcessor unless a capture is running. A capture
 * asks PreviewController to render a bitmap; it reports back through onCapturedBitmap, which
 * collects multi-capture cells in CaptureView, draws overlays and hands the result to the
 * OnPictureTakenListener. The constructor builds the controls, onCameraOpened must follow each
 * camera open to create renderers and apply stored settings, and onPause tears down transient UI.
 */
package com.android.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.camera.ui.CameraRootView;
import com.android.camera.ui.CountDownView;
import com.android.camera.ui.FaceView;
import com.android.camera.ui.FocusIndicator;
import com.android.camera.ui.PieRenderer;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera.util.CameraUtil;
import com.android.jcam.AppSettings;
import com.android.jcam.ImageLoader;
import com.android.jcam.LauncherActivity;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.submenu.FilterController;
import com.android.jcam.submenu.MaskController;
import com.android.jcam.submenu.MaskMenu;
import com.android.jcam.submenu.ScreenLayoutController;
import com.android.jcam.submenu.SubMenuListener;
import com.android.jcam.submenu.TimeStampController;
import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.ui.CameraControls;
import com.android.jcam.ui.CaptureView;
import com.android.jcam.ui.DragButton;
import com.android.jcam.ui.MultiToggleButton;
import com.android.jcam.ui.TimeStampRenderer;
import com.android.jcam.util.ShapeUtil;
import com.android.jcam.util.TimeTickHelper;
import com.jfilter.preview.PreviewCallbackProcessor;
import com.welsatia.s10cam.selfie.AnalyticsEvent;
import com.welsatia.s10cam.selfie.AnalyticsTrackers;
import com.welsatia.s10cam.selfie.R;

import java.util.List;

/**
 * One object receives pie menu, tap and fling gestures, focus, surface texture, location, display
 * change, preview frame, face detection and GL capture callbacks, so each handler below reads and
 * writes the same shared fields.
 */
public class PhotoUI implements PieRenderer.PieListener,
        PreviewGestures.SingleTapListener, PreviewGestures.FlingListener,
        FocusOverlayManager.FocusUI, TextureView.SurfaceTextureListener, LocationManager.Listener, CameraRootView.MyDisplayListener, CameraManager.CameraPreviewDataCallback, CameraManager.CameraFaceDetectionCallback, PreviewController.OnCaptureListener {
    private static final String TAG = "PhotoUI";

    /**
     * Longest side, in pixels, passed to ImageLoader.loadConstrainedBitmap when the last capture's
     * thumbnail is reloaded in initCameraSettings.
     */
    public static final int THUMB_MAX_SIDE_LENGTH = 300;

    private CameraActivity mActivity;
    private PhotoModule mController;
    private ComboPreferences mPreferences;
    private View mRootView;
    private SeekBar mExposureSeekBar;
    private CameraControls mCameraControls;
    private CameraPreference.OnPreferenceChangedListener mMenuListener;
    private RenderOverlay mRenderOverlay;
    private ImageView mThumbView;
    private View mFlashOverlay;
    private ImageView mCaptureAnimView;
    private PieRenderer mPieRenderer;
    private ZoomRenderer mZoomRenderer;
    private PreviewGestures mGestures;
    private View mPreviewLayout;
    private Toast mNotSelectableToast;
    private boolean mIsTouchCaptureMode;
    private Animation mCaptureAnim;

    private CaptureView mCaptureView;
    private PreviewController mPreviewController;
    private ToggleButton mFlashButton;
    private ToggleButton mExposureButton;
    private View mExposureContainer;
    private TextView mExposureValueText;

    private DragButton mClearButton;
    private View mSwitchCameraButton;
    private View mSettingButton;
    private ImageView mGalleryButton;
    private CountDownView mCountDownView;
    private MultiToggleButton mTimerButton;
    private MultiToggleButton mLomoButton;
    private ToggleButton mBlurButton;
    private ToggleButton mBeautyButton;
    private ShutterButton mShutterButton;
    private TimeStampController mTimeStampController;
    private ScreenLayoutController mScreenLayoutController;
    private MaskController mMaskController;
    private FilterController mFilterController;

    private AlertDialog mDialog;

    /**
     * Zoom limit and ratio table come from the camera parameters in initializeZoom. The ratio list
     * is indexed by zoom index, so ZoomChangeListener looks up the ratio with the index the
     * controller actually applied.
     */
    private int mZoomMax;
    private List<Integer> mZoomRatios;
    private PreferenceGroup mPreferenceGroup;
    private GLSurfaceView mCameraPreview;
    private TextureView mTextureView;
    /**
     * Both stay 0 until the first layout pass of the preview layout. While either is 0,
     * updatePreviewAspectRatio and onSurfaceTextureAvailable skip setTransformMatrix.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private Matrix mMatrix = null;
    /**
     * Always kept at 1 or above by updatePreviewAspectRatio, which inverts portrait ratios, so
     * setTransformMatrix only has to pick the orientation from the view size.
     */
    private float mAspectRatio = 4f / 3f;
    /**
     * Last texture size computed by setTransformMatrix; kept so the size listener is only told
     * when the computed size really changes.
     */
    private float mSurfaceTextureUncroppedWidth;
    private float mSurfaceTextureUncroppedHeight;
    private SurfaceTextureSizeChangedListener mSurfaceTextureSizeListener;
    /**
     * Guards mSurfaceTexture in the TextureView surface callbacks; other code can take the same
     * lock through getSurfaceTextureLock.
     */
    private final Object mSurfaceTextureLock = new Object();
    private SurfaceTexture mSurfaceTexture;
    /**
     * True from a switch-camera click until the runnable posted after the switch runs. While set,
     * further switch clicks are ignored, the filter name animation is skipped and setBlurPosition
     * does not draw the blur ring.
     */
    private boolean mIsSwitchingCamera = false;
    /**
     * Device orientation in degrees after the tablet adjustment in setOrienation; used to decide
     * whether multi-capture columns and rows are swapped.
     */
    private int mOrientation;
    private FaceView mFaceView;
    private Handler mMainHandler;
    /**
     * Read from settings in initCameraSettings. When true, showThumbLoading never toggles the
     * thumbnail loading view.
     */
    private boolean mShowAfterCapture = true;
    private View mAddItemIndicator;
    private final AnimationManager mAnimationManager;
    private TimeStampRenderer mTimeStampRenderer;
    private TimeTickHelper mTimeTickHelper;
    private ViewGroup mMessageBox;
    private View mPreviewCover;
    private PreviewCallbackProcessor mPreviewCallbackProcessor;
    private Animation mBounceAnim;
    private Animation mFilterChangeAnim;

    /**
     * Blur radius as a fraction of the preview's longer side. For a 1080 by 1440 preview,
     * setBlurPosition draws a ring of radius (int)(1440 * 0.4) = 576 pixels.
     */
    public static float BLUR_RADIUS = 0.4f;

    /**
     * Receives the finished capture. Columns and rows are already swapped for 90 and 270 degree
     * captures, so the receiver can treat them as the image's own grid.
     */
    public interface OnPictureTakenListener {
        public void onBitmapTaken(Bitmap bitmap, boolean isThumb, int orientation, int columns, int rows);
    }

    private OnPictureTakenListener mOnPictureTakenListener;

    /**
     * Recomputes the texture size only when the preview layout's width or height actually changes,
     * not on every layout pass such as a move.
     */
    private View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            if (mPreviewWidth != width || mPreviewHeight != height) {
                mPreviewWidth = width;
                mPreviewHeight = height;
                setTransformMatrix(width, height);
            }
        }
    };

    private int mPreviousBeautySeekBarVisibility = View.GONE;
    private int mPreviousExposureContainerVisibility = View.GONE;

    private Uri mThumbnailUri;

    /**
     * Set by captureStarted and cleared by resetCaptureUI. While set, onPreviewFrame keeps
     * returning buffers but stops feeding frames to the preview processor.
     */
    private boolean mIsCaptureStarted = false;

    /**
     * setBlurPosition removes and reposts mResetTouchBlur with this delay, so the pie blur ring
     * hides one second after the last tap rather than after the first.
     */
    private int RESET_TOUCH_BLUR_DELAY = 1000; //msec
    private Runnable mResetTouchBlur = new Runnable() {
        @Override
        public void run() {
            if (mPieRenderer != null) {
                mPieRenderer.hideBlur();
            }
        }
    };

    /**
     * Set when a tap placed the blur directly. onFocusStarted reads it to avoid moving the blur a
     * second time to the focus point, then clears it.
     */
    private boolean mIsTouchBlur = false;

    /**
     * Becomes true on the first preview frame and is never reset here.
     */
    private boolean mIsPreviewStarted = false;
    private Runnable mPreviewStarted = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onPreviewStarted()");
        }
    };

    /**
     * Keeps the bottom controls usable while a submenu is shown. The filter submenu hides the
     * bottom overlay container outright; any other submenu pushes the container up just far enough
     * that the submenu does not cover it, and resets the shift when the submenu closes.
     */
    private SubMenuListener.OnSubMenuVisibilityChangedListener mOnSubMenuVisibilityChangedListener
            = new SubMenuListener.OnSubMenuVisibilityChangedListener() {
        @Override
        public void OnSubMenuVisibilityChanged(View view, boolean isVisible) {
            // A null view keeps id at -1, which never matches the filter submenu id, so the else
            // branch runs; it skips the shift for a null view but the bottom-up control below is
            // still toggled.
            int id = -1;

            if (view != null) {
                id = view.getId();
            }

            View bottomOverlayContainer = mRootView.findViewById(R.id.bottom_overlay_container);

            if (id == R.id.submenu_filter) {

                bottomOverlayContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);

            } else {
                if (view != null && bottomOverlayContainer != null) {
                    if (isVisible) {
                        int[] location = new int[2];
                        bottomOverlayContainer.getLocationOnScreen(location);
                        final int x = location[0];
                        final int y = location[1];

                        // Worked example: if the container starts at y 1500 and is 200 tall,
                        // bottomY is 1700; a submenu at y 1600 gives a translation of 1600 - 1700
                        // = -100, lifting the container 100 pixels. A submenu at or below 1700
                        // leaves it unmoved.
                        float subMenuY = view.getY();
                        float bottomY = y + bottomOverlayContainer.getHeight();

                        // move the bottom controls up so the sub menu does not cover them
                        if (subMenuY < bottomY) {
                            bottomOverlayContainer.setTranslationY(subMenuY - bottomY);
                        }

                    } else {
                        bottomOverlayContainer.setTranslationY(0);
                    }
                }
            }

            View bottomUpControl = mRootView.findViewById(R.id.control_bottom_up);
            if (bottomUpControl != null) {
                bottomUpControl.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    /**
     * Submenus can trigger a capture through this listener, but only while the shutter button is
     * enabled, so they cannot start a capture the shutter itself would refuse.
     */
    private SubMenuListener.OnTakePictureListener mOnTakePictureListener =
            new SubMenuListener.OnTakePictureListener() {

        @Override
        public void onTakePicture() {
            if (mShutterButton.isEnabled()) {
                mController.onShutterButtonClick();
            }
        }
    };

    /**
     * The message box is inflated into the root view on the first call and reused afterwards;
     * tapping it dismisses it at once through the same runnable the timer uses.
     */
    private SubMenuListener.OnShowMessageBoxListener mOnShowMessageboxListener =
            new SubMenuListener.OnShowMessageBoxListener() {
        @Override
        public void showMessageBox(int resourceId, int marginBottom) {
            if (mMessageBox == null) {
                View rootView = mActivity.getLayoutInflater().inflate(
                        R.layout.layout_message_box,
                        (ViewGroup) mRootView,
                        true);

                mMessageBox = (ViewGroup) rootView.findViewById(R.id.message_box_container);

                mMessageBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDismissMessageBoxRunnable.run();
                    }
                });
            }

            // The bottom margin is applied on every call, because each caller passes its own
            // offset to keep the box clear of its submenu.
            final ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) mMessageBox.getLayoutParams();
            lp.bottomMargin = marginBottom;
            mMessageBox.setLayoutParams(lp);

            TextView messageText = (TextView) mMessageBox.findViewById(R.id.message_box_text);
            if (messageText != null) {
                messageText.setText(resourceId);
            }

            CameraUtil.fadeIn(mMessageBox);

            // Removing the pending dismissal before posting a new one restarts the five second
            // timer for each message instead of letting an earlier message's timer hide a newer
            // one.
            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMainHandler.postDelayed(mDismissMessageBoxRunnable, 5000);
        }

        @Override
        public void hideMessageBox() {
            clearMessageBox();
        }
    };

    /**
     * Shared by the five second timer, the tap on the box and clearMessageBox, which removes it
     * from the handler before hiding the box directly.
     */
    private Runnable mDismissMessageBoxRunnable = new Runnable() {
        @Override
        public void run() {
            CameraUtil.fadeOut(mMessageBox);
        }
    };

    /**
     * The layout must be inflated into the root before any lookup. The preview controller is bound
     * to the GL surface with this object as its capture listener. The handler, preview processor
     * and time tick helper must exist before initCameraControl, because the controls it builds and
     * the time stamp renderer and controller use them. The final animation manager has to be
     * assigned here.
     */
    public PhotoUI(CameraActivity activity, PhotoModule controller, ComboPreferences preferences, View root) {
        Log.d(TAG, "PhotoUI constructor");
        mActivity = activity;
        mController = controller;
        mPreferences = preferences;
        mRootView = root;

        mActivity.getLayoutInflater().inflate(R.layout.photo_module2,
                (ViewGroup) mRootView, true);

        mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        mFlashOverlay = mRootView.findViewById(R.id.flash_overlay);
        mCaptureAnimView 	= (ImageView) mRootView.findViewById(R.id.review_image);
        mCameraPreview 	    = (GLSurfaceView) mRootView.findViewById(R.id.gl_surface_preview);
        mPreviewLayout      = mRootView.findViewById(R.id.preview_layout);
        mPreviewLayout.addOnLayoutChangeListener(mLayoutListener);

        // Registers this object with the GL preview controller so rendered captures come back
        // through onCapturedBitmap.
        mPreviewController = new PreviewController(mActivity);
        mPreviewController.init(mCameraPreview, this);

        initPreviewLayout();

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);

        // The face view is optional; when the stub is present it is inflated and becomes the
        // listener for texture size changes computed in setTransformMatrix.
        ViewStub faceViewStub = (ViewStub) mRootView.findViewById(R.id.face_view_stub);
        if (faceViewStub != null) {
            faceViewStub.inflate();
            mFaceView = (FaceView) mRootView.findViewById(R.id.face_view);
            setSurfaceTextureSizeChangedListener(mFaceView);
        }
        mCameraControls = (CameraControls) mRootView.findViewById(R.id.camera_controls);

        mAnimationManager = new AnimationManager();

        mMainHandler = new Handler(mActivity.getMainLooper());
        mPreviewCallbackProcessor = new PreviewCallbackProcessor(mActivity);

        mTimeTickHelper = new TimeTickHelper(mActivity);

        initCameraControl();

        mPreviewCover = mRootView.findViewById(R.id.preview_cover);
    }

    /**
     * Sizes the preview for a 4:3 frame across the full screen width and gives the rest to the
     * bottom bar, but never less than the minimum bar height. For a 1080 by 1920 screen the
     * preview is 1440 tall and the bar 480. On a 1080 by 1700 screen, if the minimum converts to
     * 330 pixels, the 260 pixel bar grows to 330 and the preview shrinks to 1370 by 1370*3/4 =
     * 1027.
     */
    private void initPreviewLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int bottomMin = CameraUtil.dpToPixel(MIN_BOTTOM_SIZE);
        int previewHeight = (screenWidth*4/3);
        int bottomHeight = screenHeight - previewHeight;

        if (bottomHeight < bottomMin) {
            bottomHeight = bottomMin;
            previewHeight = screenHeight - bottomHeight;

            ViewGroup.LayoutParams params = mPreviewLayout.getLayoutParams();
            params.height = previewHeight;
            params.width = previewHeight*3 / 4;

            mPreviewLayout.setLayoutParams(params);
        }

        View bottomBg = mRootView.findViewById(R.id.control_bottom);
        ViewGroup.LayoutParams params = bottomBg.getLayoutParams();
        params.height = bottomHeight;
        bottomBg.setLayoutParams(params);
    }

    /**
     * Minimum bottom bar size before conversion through CameraUtil.dpToPixel in initPreviewLayout.
     */
    static final int MIN_BOTTOM_SIZE = 110;

    public interface SurfaceTextureSizeChangedListener {
        public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight);
    }

    /**
     * Only one listener is kept; a later call replaces the face view set by the constructor.
     */
    public void setSurfaceTextureSizeChangedListener(SurfaceTextureSizeChangedListener listener) {
        mSurfaceTextureSizeListener = listener;
    }

    /**
     * Rejects non-positive ratios and stores the landscape form, so 0.75 becomes about 1.333. An
     * unchanged ratio returns early; a new one recomputes the texture size only once the preview
     * has a measured size.
     */
    public void updatePreviewAspectRatio(float aspectRatio) {
        if (aspectRatio <= 0) {
            Log.e(TAG, "Invalid aspect ratio: " + aspectRatio);
            return;
        }
        if (aspectRatio < 1.0f) {
            aspectRatio = 1.0f / aspectRatio;
        }
        if (mAspectRatio == aspectRatio) {
            return;
        }

        mAspectRatio = aspectRatio;
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            setTransformMatrix(mPreviewWidth, mPreviewHeight);
        }
    }

    /**
     * Finds the largest texture size with the current aspect ratio that fits inside the view. For
     * a portrait 1080 by 1440 view and ratio 4/3, both mins keep 1080 by 1440. For ratio 1, width
     * is min(1080, 1440) = 1080 and height is min(1440, 1080) = 1080, giving a 1080 square.
     */
    private void setTransformMatrix(int width, int height) {
        float scaleX = 1f, scaleY = 1f;
        float scaledTextureWidth, scaledTextureHeight;
        if (width > height) {
            scaledTextureWidth = Math.min(width, (int) (height * mAspectRatio));
            scaledTextureHeight = Math.min(height, (int) (width / mAspectRatio));
        } else {
            scaledTextureWidth = Math.min(width, (int) (height / mAspectRatio));
            scaledTextureHeight = Math.min(height, (int) (width * mAspectRatio));
        }

        // The size listener fires only on a real change, so repeated layouts with the same result
        // do not make the face view recompute.
        if (mSurfaceTextureUncroppedWidth != scaledTextureWidth
                || mSurfaceTextureUncroppedHeight != scaledTextureHeight) {
            mSurfaceTextureUncroppedWidth = scaledTextureWidth;
            mSurfaceTextureUncroppedHeight = scaledTextureHeight;
            if (mSurfaceTextureSizeListener != null) {
                mSurfaceTextureSizeListener.onSurfaceTextureSizeChanged(
                        (int) mSurfaceTextureUncroppedWidth,
                        (int) mSurfaceTextureUncroppedHeight);
            }
        }

        scaleX = scaledTextureWidth / width;
        scaleY = scaledTextureHeight / height;
        RectF preview = new RectF(0, 0, width, height);

        // The controller always receives the full view rectangle from 0,0 to width,height,
        // whatever texture size was computed above.
        mController.onPreviewRectChanged(CameraUtil.rectFToRect(preview));
    }

    /**
     * Lets callers hold the same lock the surface callbacks use while touching the surface
     * texture.
     */
    protected Object getSurfaceTextureLock() {
        return mSurfaceTextureLock;
    }

    /**
     * The frame size and display orientation go to both the GL preview and the frame processor;
     * front camera frames are flipped horizontally for the processor.
     */
    public void setPreviewSize(int width, int height, int displayOrientation, boolean isFrontCamera) {

        mPreviewController.setFrameSize(width, height, displayOrientation);

        if (mPreviewCallbackProcessor != null) {
            mPreviewCallbackProcessor.setPreviewSize(width, height);
            mPreviewCallbackProcessor.setDisplayOrientation(displayOrientation);
            mPreviewCallbackProcessor.setFlipHorizontal(isFrontCamera);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (mSurfaceTextureLock) {
            Log.v(TAG, "SurfaceTexture ready. st = " + surface);

            // The controller is told the UI is ready for a null surface or a surface different
            // from the stored one; the same surface delivered again does not trigger a second
            // ready callback.
            boolean needUIReadyCallback = (surface == null) ? true : !surface.equals(mSurfaceTexture);

            mSurfaceTexture = surface;
            if (needUIReadyCallback) {
                mController.onPreviewUIReady();
            }

            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mSurfaceTextureLock) {
            mSurfaceTexture = null;
            mController.onPreviewUIDestroyed();
            Log.w(TAG, "SurfaceTexture destroyed");
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Runs after each camera open. The pie and zoom renderers and the gesture handler are created
     * only the first time and reused later; gestures come last because they take both renderers
     * and the time stamp renderer, which initCameraControl created in the constructor. Zoom
     * support, zoom values and all stored settings are reapplied for the newly opened camera each
     * time.
     */
    public void onCameraOpened(PreferenceGroup prefGroup, ComboPreferences prefs,
                               Camera.Parameters params,
                               CameraPreference.OnPreferenceChangedListener listener) {
        if (mPieRenderer == null) {
            mPieRenderer = new PieRenderer(mActivity);
            mPieRenderer.setPieListener(this);
            mRenderOverlay.addRenderer(mPieRenderer);
        }

        mMenuListener = listener;

        if (mZoomRenderer == null) {
            mZoomRenderer = new ZoomRenderer(mActivity);
            mRenderOverlay.addRenderer(mZoomRenderer);
        }

        if (mGestures == null) {
            mGestures = new PreviewGestures(mActivity, mMainHandler, this, this,
                    mZoomRenderer, mPieRenderer, mTimeStampRenderer);
            mRenderOverlay.setGestures(mGestures);
        }

        mGestures.setZoomEnabled(params.isZoomSupported());
        mGestures.setRenderOverlay(mRenderOverlay);
        mRenderOverlay.requestLayout();

        initializeZoom(params);

        mPreferenceGroup = prefGroup;
        mPreferences = prefs;

        initCameraSettings(prefGroup, prefs, params);
    }

    /**
     * Wires every control. Most blocks run only while their field is still null, so calling this
     * again does not add duplicate listeners; the settings and switch-camera listeners are simply
     * replaced. The screen layout controller must exist before the filter controller block, which
     * hands it the filter controller, and the filter controller before the mask controller and the
     * beauty button that use it.
     */
    public void initCameraControl() {

        // capture view (multi screen)
        mCaptureView            = (CaptureView)	mActivity.findViewById(R.id.capture_view);

        // settings button
        mSettingButton = mRootView.findViewById(R.id.btn_setting);
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview is stopped before the settings screen starts with
                // FLAG_ACTIVITY_CLEAR_TASK.
                mController.stopPreview();
                Intent intent = new Intent(mActivity, AppSettings.class);
                boolean isWriteEnabled = false;
                if (isWriteEnabled) {
                    intent.putExtra("KEY_SHOW_NEW_INDICATOR", true);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
            }
        });

        // switch camera button
        mSwitchCameraButton = mRootView.findViewById(R.id.btn_switch_camera);
        // Steps to the next camera id and wraps around. With 2 cameras, id 1 becomes (1 + 1) % 2 =
        // 0; an id outside 0..count-1 is treated as 0, so the next one is 1. With one camera the
        // click does nothing.
        mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSwitchingCamera) {
                    return;
                }

                int currentCameraId = mController.getCameraId();
                int totalNumCameras = CameraHolder.instance().getNumberOfCameras();
                if (totalNumCameras <= 1) {
                    return;
                }

                if (!(currentCameraId >= 0 && currentCameraId < totalNumCameras)) {
                    currentCameraId = 0;
                }

                int newCameraId = (currentCameraId + 1) % totalNumCameras;

                // disable button
                mSwitchCameraButton.setEnabled(false);
                mIsSwitchingCamera = true;

                // change camera
                mCaptureView.backup();

                if (mMenuListener != null)
                {
                    mMenuListener.onCameraPickerClicked(newCameraId);
                }

                mCaptureView.restore();

                mSwitchCameraButton.post(new Runnable() {

                    @Override
                    public void run() {
                        mIsSwitchingCamera = false;
                        mSwitchCameraButton.setEnabled(true);
                    }
                });
            }
        });

        // With at most one camera the switch button is dimmed and disabled for good.
        if (CameraHolder.instance().getNumberOfCameras() <= 1) {
            mSwitchCameraButton.setEnabled(false);
            mSwitchCameraButton.setAlpha(0.5f);
        }

        // clear button
        if (mClearButton == null) {
            // Dragging the clear button ends by saving its position; a plain click opens the reset
            // confirmation dialog.
            mClearButton = (DragButton) mRootView.findViewById(R.id.btn_clear);
            mClearButton.setOnDragButtonListener(new DragButton.OnDragButtonListener() {
                @Override
                public void onDragFinished(View v) {
                    AppSettings.writeClearPosition(mActivity, v.getX(), v.getY());
                }

                @Override
                public void onClick(View v) {
                    showClearDialog();
                }

            });

            if (mPreviewLayout != null) {
                // Posted so it runs after layout. A zero width or height means the preview has not
                // been measured, and the button keeps its default place. The drag area spans the
                // parent's width and the preview's height, and a saved negative coordinate is
                // clamped to 0 so the button cannot start off screen.
                mPreviewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewLayout.getWidth() == 0
                                || mPreviewLayout.getHeight() == 0) {
                            return;
                        }

                        View parent = (View) mClearButton.getParent();
                        mClearButton.setBoundary(0, 0, parent.getWidth(), mPreviewLayout.getHeight());
                        mClearButton.bringToFront();

                        PointF clearPos = AppSettings.readClearPosition(mActivity, mClearButton.getX(), mClearButton.getY());
                        if (clearPos.x < 0) clearPos.x = 0;
                        if (clearPos.y < 0) clearPos.y = 0;

                        mClearButton.setX(clearPos.x);
                        mClearButton.setY(clearPos.y);
                    }
                });
            }
        }

        if (mScreenLayoutController == null) {
            mScreenLayoutController = new ScreenLayoutController(mActivity, mRootView, mPreviewController);
            mScreenLayoutController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mScreenLayoutController.setOnTakePictureListener(mOnTakePictureListener);
            mScreenLayoutController.setOnShowMessageBoxListener(mOnShowMessageboxListener);
            mScreenLayoutController.setScreenLayoutListener(new SubMenuListener.OnScreenLayoutListener() {
                @Override
                public void onScreenLayoutChanged(int itemId, int screenCols, int screenRows, float ratio, boolean isMultiFilter, boolean needCapture) {
                    boolean isEnable = mScreenLayoutController.isSupportedBlur();
                    mBlurButton.setEnabled(isEnable);
                    mPreviewController.blockPostBlur(!isEnable);

                    View filterButton = mRootView.findViewById(R.id.btn_filter);
                    filterButton.setEnabled(!isMultiFilter);

                    if (mCaptureView != null) {
                        if (isMultiFilter) {
                            mCaptureView.setScreenLayout(1, 1, ratio);
                        } else {
                            mCaptureView.setScreenLayout(screenCols, screenRows, ratio);
                        }
                    }

                    mTimeStampRenderer.setRatio(ratio);
                }

                @Override
                public void onMultiCaptureTypeChanged(boolean isCaptureAtOnce) {
                    mCaptureView.clear();
                    mCaptureView.setCaptureAtOnce(isCaptureAtOnce);
                }
            });

            mScreenLayoutController.setOnFilterChangedListener(
                    new SubMenuListener.OnFilterChangedListener() {
                        @Override
                        public void onFilterChanged(int itemId, String filterTitle, int filterId) {
                            startFilterChangeAnimation(filterTitle);
                        }
                    });
        }

        if (mFilterController == null) {
            mFilterController = new FilterController(mActivity, mRootView, mPreviewController);
            mFilterController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mFilterController.setOnTakePictureListener(mOnTakePictureListener);

            mFilterController.setFilterChangedListener(
                    new SubMenuListener.OnFilterChangedListener() {

                        @Override
                        public void onFilterChanged(int itemId, String filterName, int filterId) {

                            // The filter name animation plays only for a non-null name, when
                            // multi-filter is not selected and no camera switch is under way; the
                            // add-item indicator is hidden on every filter change.
                            if (filterName != null) {
                                if (!AppSettings.readMultiFilterSelected(mActivity) &&
                                        !mIsSwitchingCamera) {
                                    startFilterChangeAnimation(filterName);
                                }
                            }

                            if (mAddItemIndicator != null) {
                                mAddItemIndicator.setVisibility(View.GONE);
                            }
                        }
                    });

            mScreenLayoutController.setFilterController(mFilterController);
        }

        if (mMaskController == null) {
            mMaskController = new MaskController(mActivity, mRootView, mPreviewController, mFilterController);
            mMaskController.setOnSubMenuListener(mOnSubMenuVisibilityChangedListener);
            mMaskController.setOnTakePictureListener(mOnTakePictureListener);
            mMaskController.setOnShowMessageBoxListener(mOnShowMessageboxListener);

            mMaskController.setMaskChangedListener(new SubMenuListener.OnMaskChangedListener() {

                @Override
                public void onMaskChanged(int maskId, int frameResId, int maskResourceId, boolean isOn) {
                    // The frame image is applied before preview callbacks change. The processor is
                    // started only when the controller reports that preview callbacks actually
                    // started, so it never waits on frames that will not come.
                    if (mPreviewCallbackProcessor != null) {
                        mCaptureView.setLogoImage(frameResId);

                        // No mask stops preview callbacks and processing. Any other mask
                        // starts the processor, but only if the controller managed to start
                        // preview callbacks.
                        if (maskId != MaskMenu.MASK_NONE) {
                            if (mController.startPreviewCallback()) {
                                mPreviewCallbackProcessor.setFaceDetectorCallback(mMaskController);
                                mPreviewCallbackProcessor.start();
                            }

                        } else {
                            mController.stopPreviewCallback();
                            mPreviewCallbackProcessor.stop();
                        }
                    }
                }
            });
        }

        // The time stamp renderer joins the overlay here, before onCameraOpened builds the gesture
        // handler that takes it.
        if (mTimeStampRenderer == null) {
            mTimeStampRenderer = new TimeStampRenderer(mActivity, mTimeTickHelper);
            mRenderOverlay.addRenderer(mTimeStampRenderer);
        }

        if (mTimeStampController == null) {
            mTimeStampController = new TimeStampController(mActivity,
                    mCameraControls, mTimeStampRenderer, mTimeTickHelper);
        }

        if (mLomoButton == null) {
            mLomoButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_lomo);
            mLomoButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int selectIndex) {
                    mFilterController.setLomo(selectIndex);
                }
            });
        }

        if (mBlurButton == null) {
            mBlurButton = (ToggleButton) mRootView.findViewById(R.id.btn_blur);
            // Turning blur on enables GL post blur, saves the choice and, after 500 ms, places the
            // blur at the pie's current focus point without starting a new focus. Turning it off
            // clears the focus indicator. Both need the pie renderer, which exists only after
            // onCameraOpened.
            mBlurButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    mPreviewController.enablePostBlur(isChecked);

                    CameraSettings.writeBlur(mPreferences, isChecked);

                    if (mPieRenderer != null) {
                        mPieRenderer.enableBlur(isChecked);
                        if (isChecked) {
                            if (mPieRenderer != null) {
                                mMainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBlurPosition(mPieRenderer.getFocusX(), mPieRenderer.getFocusY(), false);
                                    }
                                }, 500);
                            }

                        } else {
                            if (mFilterController != null) {
                                clearFocus();
                            }
                        }
                    }
                }
            });
        }

        if (mBeautyButton == null) {
            // Starts unchecked with the slider hidden; initCameraSettings later sets the stored
            // state for the open camera.
            mBeautyButton = (ToggleButton) mRootView.findViewById(R.id.btn_beauty);
            mBeautyButton.setChecked(false);
            mFilterController.showBeautySeekBar(false);

            mBeautyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CameraSettings.writeBeautyEnable(mPreferences, isChecked);
                    showBeautySeekBar(isChecked);
                }

            });
        }

        if (mTimerButton == null) {
            mTimerButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_timer);
            // The selected index is written into the timer preference, then updateCountDownTimer
            // reads the value back from preferences to show or hide the countdown.
            mTimerButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int selectIndex) {
                    if (mPreferenceGroup != null) {
                        ListPreference pref = mPreferenceGroup.findPreference(
                                CameraSettings.KEY_TIMER);
                        if (pref != null) {
                            pref.setValueIndex(selectIndex);
                            updateCountDownTimer();
                        }
                    }
                }
            });
        }

        // Each change of the toggle is passed to the controller as a flash mode change; whether
        // the toggle is shown at all depends on torch support in initCameraSettings.
        if (mFlashButton == null) {
            mFlashButton = (ToggleButton) mRootView.findViewById(R.id.toggle_flash);
            mFlashButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mController.setFlashMode(isChecked);
                }
            });
        }

        if (mGalleryButton == null) {
            mGalleryButton = (ImageView) mRootView.findViewById(R.id.btn_gallery);
            mGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mController.viewImage(mThumbnailUri);
                }
            });
        }

        // Closes this activity and starts the launcher in a fresh task without its loading screen.
        // If the new indicator is showing, its countdown is lowered but never stored below 0: a
        // count of 1 is written as 0, while a count of 0 would become -1 and is left unwritten.
        View homeButton = mRootView.findViewById(R.id.btn_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();

                    Intent intent = new Intent(mActivity, LauncherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(LauncherActivity.KEY_SHOW_LOADING_SCREEN, false);
                    mActivity.startActivity(intent);

                    View newIndicator = mRootView.findViewById(R.id.indi_new_home);
                    if (newIndicator.getVisibility() == View.VISIBLE) {
                        int count = AppSettings.readLauncherNewIndicatorCountDown(mActivity);
                        if (--count >= 0) {
                            AppSettings.writeLauncherNewIndicatorCountDown(mActivity, count);
                        }
                    }
                }
            });

            // The new indicator is shown only while the stored countdown is positive.
            int count = AppSettings.readLauncherNewIndicatorCountDown(mActivity);
            if (count > 0) {
                mRootView.findViewById(R.id.indi_new_home).setVisibility(View.VISIBLE);
            }
        }

        // thumb view
        mThumbView = (ImageView) mRootView.findViewById(R.id.preview_thumb);
        mAddItemIndicator = mRootView.findViewById(R.id.indi_add_item);

        mFilterController.updateFilterMenu();
    }

    /**
     * Reapplies stored state for the open camera: reinitializes the submenu controllers, resets
     * the capture UI, then restores lomo, beauty, timer, torch, exposure and the last capture
     * thumbnail. Needs initCameraControl to have run, since the buttons are used without null
     * checks.
     */
    public void initCameraSettings(final PreferenceGroup prefGroup, ComboPreferences prefs, Camera.Parameters params) {

        mIsTouchCaptureMode = AppSettings.readTouchCapture(mActivity);

        if (mFilterController != null) {
            mFilterController.initialize(prefs);
        }
        if (mScreenLayoutController != null) {
            mScreenLayoutController.initialize();
        }
        if (mMaskController != null) {
            mMaskController.initialize();
        }
        if (mTimeStampController != null) {
            mTimeStampController.initialize();
        }

        resetCaptureUI();

        mLomoButton.setSelectIndex(CameraSettings.readLomo(prefs));

        // beauty button
        boolean isFrontCam = mController.isFrontCamera();
        // With no stored value, beauty defaults to on for a front camera and off otherwise.
        boolean isBeautyEnabled = prefs.getBoolean(CameraSettings.KEY_BEAUTY_ENABLE, isFrontCam);

        // setChecked only calls the listener when the state changes, so when the stored state
        // already matches the button the slider and beauty value are applied directly here;
        // otherwise the setChecked below triggers the listener.
        if (isBeautyEnabled == mBeautyButton.isChecked()) {
            showBeautySeekBar(isBeautyEnabled);
        }

        mBeautyButton.setChecked(isBeautyEnabled);

        // timer button
        if (prefGroup != null) {
            ListPreference pref = prefGroup.findPreference(CameraSettings.KEY_TIMER);
            mTimerButton.setSelectIndex(pref.getCurrentIndex());
            updateCountDownTimer();
        }

        // flash
        List<String> supportedFlash = params.getSupportedFlashModes();

        // The flash toggle only controls torch mode, so it is hidden when the camera does not list
        // torch among its flash modes.
        if (CameraUtil.isSupported(Camera.Parameters.FLASH_MODE_TORCH, supportedFlash)) {
            mFlashButton.setVisibility(View.VISIBLE);
        } else {
            mFlashButton.setVisibility(View.GONE);
        }

        // Set the torch toggle from the stored flash mode
        String flashMode = mPreferences.getString(
                CameraSettings.KEY_FLASH_MODE,
                mActivity.getString(R.string.pref_camera_flashmode_default));

        // The toggle is checked only when the stored flash mode is torch; a change of state also
        // goes to the controller through the toggle's listener.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            mFlashButton.setChecked(true);
        } else {
            mFlashButton.setChecked(false);
        }

        // exposure (seekbar)
        if (params != null) {
            // The seekbar runs from 0 to max - min, with progress = value - min. With min -12, max
            // 12 and current exposure 0, the bar's max is 24 and its progress 12, the centre.
            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();
            int exposure = params.getExposureCompensation();

            boolean enabled = AppSettings.readExposureEnabled(mActivity);

            if (mExposureButton == null) {
                mExposureButton = (ToggleButton) mRootView.findViewById(R.id.toggle_exposure);
                // The min and max read above are captured when this listener and the seekbar
                // listener are first created and stay with them on later calls.
                mExposureButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mExposureContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                        // Switching exposure off stores and applies 0 and moves the bar to 0 -
                        // min, the zero point, so the next time it opens it starts centred.
                        if (!isChecked) {
                            CameraSettings.writeExposure(mPreferences, 0);
                            mController.changeExposureCompensation(0);

                            // change UI
                            mExposureSeekBar.setProgress(0 - min);
                        }

                        AppSettings.writeExposureEnabled(mActivity, isChecked);
                    }
                });
            }

            if (mExposureContainer == null) {
                mExposureContainer = mRootView.findViewById(R.id.container_exposure);
            }
            if (mExposureValueText == null) {
                mExposureValueText = (TextView) mRootView.findViewById(R.id.exposure_value);
            }

            if (mExposureSeekBar == null) {
                mExposureSeekBar = (SeekBar) mRootView.findViewById(R.id.seekbar_exposure);
                mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // The label shows the value as a percentage of its own side of the range.
                        // With min -12 and max 12, progress 18 means +6 and shows 6 * 100 / 12 =
                        // 50%; progress 3 means -9 and shows -(-9 * 100 / -12) = -75%. A zero end
                        // of the range shows 0%.
                        mController.changeExposureCompensation(min + progress);

                        // Get percentage of set exposure value
                        progress = min + progress;

                        if (progress >= 0) {
                            progress = max != 0 ? progress * 100 / max : 0;
                        } else {
                            progress = min != 0 ? progress * 100 / min : 0;
                            progress = -progress;
                        }

                        mExposureValueText.setText(progress + "%");
                        mFilterController.startFilterValueAnimation(mExposureSeekBar, mExposureValueText);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        mExposureSeekBar.setAlpha(1.0f);

                        if (mExposureValueText != null) {
                            mExposureValueText.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The value is saved only when the touch ends; intermediate values are
                        // applied to the camera but not stored.
                        int exposure = seekBar.getProgress() + min;
                        CameraSettings.writeExposure(mPreferences, exposure);
                    }

                });
            }

            // The bar is fully opaque and the value label hidden until the user starts dragging,
            // when onStartTrackingTouch shows it.
            mExposureButton.setChecked(enabled);
            mExposureSeekBar.setMax(max - min);
            mExposureSeekBar.setProgress(exposure - min);

            mExposureSeekBar.setAlpha(1f);
            mExposureValueText.setAlpha(0f);
        }

        mShowAfterCapture = AppSettings.readShowAfterCapture(mActivity);
        if (mThumbView != null) {

            Uri uri = AppSettings.readLastCaptureUri(mActivity);

            // The stored last capture is shown only if the controller accepts its URI; otherwise
            // the thumbnail is cleared along with the stored URI.
            if (mController.isValidDataUri(uri)) {
                mThumbnailUri = uri;
                final Bitmap thumb = ImageLoader.loadConstrainedBitmap(mThumbnailUri, mActivity, THUMB_MAX_SIDE_LENGTH, null, true);

                if (thumb != null) {
                    setCaptureThumbnail(thumb);
                }
            } else {
                resetCaptureThumb();
            }
        }
    }

    private void lockTimeStampUI(boolean lockEdit) {
    }

    /**
     * Clears the thumbnail from memory, screen and settings, so the next start will not try to
     * reload it.
     */
    private void resetCaptureThumb() {

        mThumbnailUri = null;
        mThumbView.setImageBitmap(null);
        mThumbView.setVisibility(View.GONE);
        AppSettings.writeLastCaptureUri(mActivity, null);
    }

    /**
     * Preview callbacks restart with preview only while a mask is on, since only the mask path
     * uses frames; they are always stopped when preview stops. The GL controller is told in both
     * cases.
     */
    public void onPreviewStarted(boolean isStart) {
        if (isStart) {

            if (mMaskController.isMaskOn()) {
                mController.startPreviewCallback();
            }

        } else {
            mController.stopPreviewCallback();
        }

        mPreviewController.onPreviewStarted(isStart);
    }

    public void updateIfNeeded() {
        if (mMaskController != null) {
            mMaskController.updateIfNeeded();
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * On confirm, resets all camera controls. Beauty defaults are written for each camera by
     * switching the preferences' local id: front cameras get beauty on at 0.5, others off at 0.
     * The original id is restored before the beauty button is set, so its listener writes to the
     * current camera's preferences.
     */
    public void showClearDialog() {

        mDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.clear_confirm_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int orgCameraId = mController.getCameraId();
                        int totalNumOfCameraIds = CameraHolder.instance().getNumberOfCameras();

                        // Unchecking blur also runs its listener when the state changes, which
                        // saves blur off and clears the focus indicator.
                        mLomoButton.setSelectIndex(0);
                        mBlurButton.setChecked(false);

                        // reset beauty settings of every camera
                        for (int cameraId = 0; cameraId < totalNumOfCameraIds; cameraId ++) {
                            mPreferences.setLocalId(mActivity, cameraId);

                            float beautyValue = 0f;
                            Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];

                            if ((info != null) && (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                                beautyValue = 0.5f;
                                CameraSettings.writeBeautyEnable(mPreferences, true);
                            } else {
                                CameraSettings.writeBeautyEnable(mPreferences, false);
                            }

                            CameraSettings.writeBeautyValue(mPreferences, beautyValue);
                        }

                        // setback camera id
                        mPreferences.setLocalId(mActivity, orgCameraId);

                        if (mController.isFrontCamera()) {
                            mBeautyButton.setChecked(true);
                        } else {
                            mBeautyButton.setChecked(false);
                        }

                        // reset and initialize
                        AppSettings.resetCameraControls(mActivity);
                        mFilterController.initialize(mPreferences);
                        mScreenLayoutController.initialize();
                        mMaskController.initialize();
                        mTimerButton.setSelectIndex(0);
                        updateCountDownTimer();
                        mExposureButton.setChecked(false);
                        mFlashButton.setChecked(false);

                        resetCaptureThumb();
                        mTimeStampController.clear();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Showing the slider applies the stored beauty value, defaulting to 0.5 on a front camera and
     * 0 otherwise; hiding it sets the value to 0 so beauty has no effect.
     */
    private void showBeautySeekBar(boolean show) {
        mFilterController.showBeautySeekBar(show);

        if (show) {
            boolean isFrontCam = mController.isFrontCamera();
            float beautyValueForDefault = isFrontCam ? 0.5f : 0.0f;
            float beautyValue = mPreferences.getFloat(CameraSettings.KEY_BEAUTY_VALUE, beautyValueForDefault);
            mFilterController.setBeautyValue(beautyValue);
        } else {
            mFilterController.setBeautyValue(0f);
        }
    }

    /**
     * The timer preference must hold an integer string, as Integer.parseInt throws otherwise. A
     * value such as 3 shows the countdown with 3; 0 keeps the view but makes it invisible. The
     * countdown view is inflated on first use.
     */
    private void updateCountDownTimer() {
        if (mPreferences != null) {
            String timerValue = mPreferences.getString(CameraSettings.KEY_TIMER,
                    mActivity.getString(R.string.pref_camera_timer_default));

            int value = Integer.parseInt(timerValue);

            if (mCountDownView == null) {
                initializeCountDown();
            }

            if (value > 0) {
                mCountDownView.setText(value);
                mCountDownView.setVisibility(View.VISIBLE);
            } else {
                mCountDownView.setText(value);
                mCountDownView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A running autofocus is cancelled before the pie menu opens in the centre.
     */
    private void openMenu() {
        if (mPieRenderer != null) {
            // If autofocus is in progress, cancel it before showing the menu.
            if (mController.getCameraState() == PhotoModule.FOCUSING) {
                mController.cancelAutoFocus();
            }
            mPieRenderer.showInCenter();
        }
    }

    public void hideUI() {
        mCameraControls.setVisibility(View.INVISIBLE);
    }

    public void showUI() {
        mCameraControls.setVisibility(View.VISIBLE);
    }

    public void showPreviewCover(boolean show) {
        if (mPreviewCover != null) {
            if (show) {
                mPreviewCover.setVisibility(View.VISIBLE);
            } else {
                mPreviewCover.setVisibility(View.GONE);
            }
        }
    }

    public boolean arePreviewControlsVisible() {
        return mCameraControls.getVisibility() == View.VISIBLE;
    }

    /**
     * Only sets up the shutter, with the controller as its listener.
     */
    public void initializeFirstTime() {
        // We set the listener only the first time.
        mShutterButton.setImageResource(R.drawable.btn_jcam_shutter);
        mShutterButton.setOnShutterButtonListener(mController);
        mShutterButton.setVisibility(View.VISIBLE);
    }

    public void initializeSecondTime(Camera.Parameters params) {
        initializeZoom(params);
    }

    /**
     * Yes enables location recording. No calls cancel, which runs the cancel listener to disable
     * recording; cancelling the dialog by other means does the same. Both paths clear mDialog.
     */
    public void showLocationDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.remember_location_title)
                .setMessage(R.string.remember_location_prompt)
                .setPositiveButton(R.string.remember_location_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mController.enableRecordingLocation(true);
                                mDialog = null;
                            }
                        })
                .setNegativeButton(R.string.remember_location_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mController.enableRecordingLocation(false);
                        mDialog = null;
                    }
                })
                .show();
    }

    /**
     * Zoom index changes go through the controller, which returns the index it applied; the
     * renderer shows the ratio for that index. Pie focus is blocked while a zoom gesture is in
     * progress.
     */
    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {
        @Override
        public void onZoomValueChanged(int index) {
            int newZoom = mController.onZoomChanged(index);
            if (mZoomRenderer != null) mZoomRenderer.setZoomValue(mZoomRatios.get(newZoom));
        }

        @Override
        public void onZoomStart() {
            if (mPieRenderer != null) {
                mPieRenderer.setBlockFocus(true);
            }
        }

        @Override
        public void onZoomEnd() {
            if (mPieRenderer != null) {
                mPieRenderer.setBlockFocus(false);
            }
        }
    }

    /**
     * Does nothing until onCameraOpened has created the zoom renderer, or when the camera lacks
     * zoom. Each call installs a new listener and resets max, current zoom and shown ratio.
     */
    public void initializeZoom(Camera.Parameters params) {
        if (params == null || !params.isZoomSupported() || mZoomRenderer == null) return;
        mZoomMax = params.getMaxZoom();
        mZoomRatios = params.getZoomRatios();
        if (mZoomRenderer != null) {
            mZoomRenderer.setZoomMax(mZoomMax);
            mZoomRenderer.setZoom(params.getZoom());
            mZoomRenderer.setZoomValue(mZoomRatios.get(params.getZoom()));
            mZoomRenderer.setOnZoomChangeListener(new ZoomChangeListener());
        }
    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
        // do nothing.
    }

    @Override
    public void hideGpsOnScreenIndicator() {
    }

    public void overrideSettings(final String ... keyvalues) {
    }

    public void animateFlash() {
        mAnimationManager.startFlashAnimation(mFlashOverlay);
    }

    public void enableGestures(boolean enable) {
        if (mGestures != null) {
            mGestures.setEnabled(enable);
        }
    }

    @Override
    public void onShowPress(View view, final int x, final int y) {
    }

    /**
     * A tap first closes any open submenu and is consumed if one closed. Otherwise touch blur
     * moves the blur and focus to the tap; multi-capture mode only triggers shutter focus, and
     * only in touch capture mode; any other case asks the controller to focus there. Touch capture
     * mode then fires the shutter if it is enabled.
     */
    @Override
    public void onSingleTapUp(View view, int x, int y) {

        if (mFilterController != null && mFilterController.onBackPressed()) {
            // consume touch event
            return;
        }

        // screen layout
        if (mScreenLayoutController != null && mScreenLayoutController.onBackPressed()) {
            return;
        }

        // mask
        if (mMaskController != null && mMaskController.onBackPressed()) {
            return;
        }

        // time stamp
        if (mTimeStampController != null && mTimeStampController.onBackPressed()) {
            return;
        }

        if (isTouchBlurEnabled()) {
            setBlurPosition(x, y, true);
            mIsTouchBlur = true;
        } else if (mScreenLayoutController.isMultiCapture()) {
            if (mIsTouchCaptureMode) {
                mController.onShutterButtonFocus(true);
            }
        } else {
            mController.onSingleTapUp(null, x, y);
        }

        if (mIsTouchCaptureMode && mShutterButton.isEnabled()) {
            mController.onShutterButtonClick();
        }
    }

    /**
     * A mainly vertical fling of more than 100 pixels switches camera: a 30 pixel horizontal and
     * 150 pixel vertical movement qualifies. Any other fling goes to the screen layout controller
     * first and to the filter controller only if that did not consume it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dX = Math.abs(e1.getX() - e2.getX());
        float dY = Math.abs(e1.getY() - e2.getY());

        boolean result = false;
        if (dY > dX && dY > 100) { //px
            mSwitchCameraButton.callOnClick();
            result = true;

        } else {

            if (mFilterController != null && mScreenLayoutController != null) {

                // the screen layout view gets the fling first
                result = mScreenLayoutController.onFling(mRenderOverlay, e1, e2, velocityX, velocityY);

                if (!result) {
                    result = mFilterController.onFling(mRenderOverlay, e1, e2, velocityX, velocityY);
                }
            }
        }

        return result;
    }

    /**
     * Closes the first open submenu and consumes the key. Otherwise it hides an open pie menu or
     * cancels an image capture intent; it returns false, letting the activity handle back, only
     * when none of these apply and the camera is idle. A busy camera also consumes the key.
     */
    public boolean onBackPressed() {
        // check all menu visible
        if (mFilterController != null && mFilterController.onBackPressed()) {
            // consume touch event
            return true;
        }

        if (mMaskController != null && mMaskController.onBackPressed()) {
            return true;
        }

        if (mScreenLayoutController != null && mScreenLayoutController.onBackPressed()) {
            return true;
        }

        if (mTimeStampController != null && mTimeStampController.onBackPressed()) {
            return true;
        }

        boolean result = true;
        if (mPieRenderer != null && mPieRenderer.showsItems()) {
            mPieRenderer.hide();
        } else if (mController.isImageCaptureIntent()) {
            mController.onCaptureCancelled();
        } else if (mController.isCameraIdle()) {
            result = false;
        }

        return result;
    }

    /**
     * Only the face view takes this display orientation; it is skipped when no face view exists.
     */
    public void setDisplayOrientation(int orientation) {
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(orientation);
        }
    }

    /**
     * On tablets the angle is shifted back by 90 degrees: 0 becomes 270 and 90 becomes 0. The
     * result goes to the frame processor, the time stamp renderer and the capture view.
     */
    public void setOrienation(int orientation) {
        if(CameraUtil.isTablet()) {
            mOrientation = (orientation - 90 + 360) % 360;
        } else {
            mOrientation = orientation;
        }

        mPreviewCallbackProcessor.setOrientation(mOrientation);

        if (mTimeStampRenderer != null) {
            mTimeStampRenderer.setOrientation(mOrientation);
        }

        mCaptureView.setOrientation(mOrientation);
    }

    public boolean isShutterPressed() {
        return mShutterButton.isPressed();
    }

    /**
     * A disabled shutter is drawn at 40 percent opacity.
     */
    public void enableShutter(boolean enabled) {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(enabled);
        }

        if (enabled) {
            mShutterButton.setAlpha(1f);
        } else {
            mShutterButton.setAlpha(0.4f);
        }
    }

    public boolean isShutterButtonEnabled() {
        return mShutterButton.isEnabled();
    }

    /**
     * Gives the shutter focus in the way that suits the current input mode, then shows it pressed.
     */
    public void pressShutterButton() {

        if (mShutterButton.isInTouchMode()) {
            mShutterButton.requestFocusFromTouch();
        } else {
            mShutterButton.requestFocus();
        }

        mShutterButton.setPressed(true);
    }

    /**
     * Touch blur needs the blur button to exist, be checked and be enabled, and it is disabled for
     * screen layouts that do not support blur.
     */
    public boolean isTouchBlurEnabled() {
        return mBlurButton != null && mBlurButton.isChecked() && mBlurButton.isEnabled();
    }

    @Override
    public void onPieOpened(int centerX, int centerY) {
        if (mFaceView != null) {
            mFaceView.setBlockDraw(true);
        }
    }

    @Override
    public void onPieClosed() {
        if (mFaceView != null) {
            mFaceView.setBlockDraw(false);
        }
    }

    public void setSwipingEnabled(boolean enable) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setOnCaptureListener(OnPictureTakenListener listener) {
        mOnPictureTakenListener = listener;
    }

    /**
     * True when the layout has more than one cell, for example 2 by 2 gives 4.
     */
    public boolean isCapturePreview() {
        int row = mScreenLayoutController.getMultiCaptureRow();
        int col = mScreenLayoutController.getMultiCaptureCol();
        return row * col > 1;
    }

    /**
     * The loading spinner is used only when captures are not shown right after capture.
     */
    public void showThumbLoading(boolean loading) {
        if (!mShowAfterCapture) {
            View loadingView = mRootView.findViewById(R.id.thumb_loading);
            if (loadingView != null) {
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Stores the new URI for the gallery button and settings; a null URI also clears the
     * thumbnail.
     */
    public void setCaptureUri(Uri uri) {
        mThumbnailUri = uri;
        AppSettings.writeLastCaptureUri(mActivity, uri);

        if (uri == null) {
            resetCaptureThumb();
        }
    }

    public void setCaptureThumbnail(Bitmap thumb) {
        setCaptureThumbnail(thumb, false);
    }

    /**
     * A null bitmap or missing gallery button leaves the thumbnail unchanged. With isCopy the
     * bitmap is duplicated as a mutable copy before being cut into a circle and shown.
     */
    public void setCaptureThumbnail(Bitmap thumb, boolean isCopy) {

        if (thumb != null && mGalleryButton != null) {

            if (isCopy) {
                thumb = thumb.copy(thumb.getConfig(), true);
            }

            thumb = ShapeUtil.makeCircleBitmap(thumb);

            mThumbView.setImageBitmap(thumb);
            mThumbView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the screen to its idle state: drops collected cells, hides the spinner, shows the
     * settings, capture-at-once and time selection buttons and the clear button where allowed, and
     * clears the capture flag so frames reach the processor again.
     */
    public void resetCaptureUI() {
        mCaptureView.clear();
        showThumbLoading(false);
        mSettingButton.setVisibility(View.VISIBLE);
        mScreenLayoutController.showCaptureAtOnceButton(true);
        mTimeStampController.showTimeSelectionButton(true);

        showClearButton(true);

        mIsCaptureStarted = false;
    }

    public int getPreviewScreenPixels() {
        return mCameraPreview.getWidth() * mCameraPreview.getHeight();
    }

    /**
     * Sends a capture analytics event whose category is the aspect, such as Capture 1:1 or Capture
     * 4:3. The action is the selected filter name, replaced by Multi filter, or by a grid such as
     * Multi capture 2x3 (columns then rows) when more than one cell is used. Separate events
     * follow for an active mask and a visible time stamp.
     */
    public void sendCaptureEvent() {
        // Capture event
        String category = "Capture ";
        String action = "";
        String label = "";

        if (mScreenLayoutController.isSquareLayout()) {
            category += "1:1";
        } else {
            category += "4:3";
        }

        label = AnalyticsEvent.getLabelText(mActivity);

        boolean isMultiFilter = mScreenLayoutController.isMultiFilter();
        action = mFilterController.getSelectedFilterName();

        if (isMultiFilter) {
            action = "Multi filter";
        } else {
            int multiCount = (mScreenLayoutController.getMultiCaptureCol()
                    * mScreenLayoutController.getMultiCaptureRow());

            if (multiCount > 1) {
                action = "Multi capture "
                        + mScreenLayoutController.getMultiCaptureCol()
                        + "x"
                        + mScreenLayoutController.getMultiCaptureRow();
            }
        }
        AnalyticsTrackers.sendEvent(category, action, label);

        if (mMaskController.isMaskOn()) {
            category = "Mask";
            action = "";
            label = "";

            int maskId = mMaskController.getMaskId();

            // Masks are reported either as hashtags with their label or as face stickers with
            // their id.
            if (mMaskController.isHashtagId(maskId)) {
                action = "Hashtag";
                label = mMaskController.getHashtagLabel();
            } else {
                action = "FaceSticker";
                label = "id:" + maskId;
            }

            AnalyticsTrackers.sendEvent(category, action, label);
        }

        if (mTimeStampRenderer != null && mTimeStampRenderer.isVisible()) {
            category = "TimeStamp";
            TimeStampManager.TimeStamp timeStamp = mTimeStampRenderer.getTimestamp();
            if (timeStamp != null) {
                // Editable time stamps are reported with their title, or [blank] when it is null
                // or empty; fixed date and time stamps with their position.
                if (timeStamp.isEditable()) {
                    action = "D-day";
                    label = timeStamp.getTitle();

                    if (label == null || label.isEmpty()) {
                        label = "[blank]";
                    }
                } else {
                    action = "DateTime";
                    label = "id:" + mTimeStampController.getTimestampPosition();
                }
                AnalyticsTrackers.sendEvent(category, action, label);
            }
        }

    }

    public boolean isMultiFilter() {
        return mScreenLayoutController.isMultiFilter();
    }

    /**
     * At 0 or 180 degrees the layout's columns are returned as is; at 90 or 270 the rows are
     * returned instead, so 2 columns and 3 rows give 3 columns.
     */
    public int getColumnByOrientation() {
        int orientation = mOrientation;
        int row = mScreenLayoutController.getMultiCaptureRow();
        int col = mScreenLayoutController.getMultiCaptureCol();

        return orientation % 180 == 0 ? col : row;
    }

    public int getRowByOrientation() {
        int orientation = mOrientation;
        int row = mScreenLayoutController.getMultiCaptureRow();
        int col = mScreenLayoutController.getMultiCaptureCol();

        return orientation % 180 == 0 ? row : col;
    }

    /**
     * In multi-capture mode each incoming cell is given to the capture view and the incoming
     * bitmap is recycled right away. Until the last cell arrives the shutter is re-enabled and
     * capture reset for another shot. The finished image then gets filter info, unless it is a
     * thumb, and logo and time stamp overlays before it goes to the listener with rotation 0 and
     * the grid swapped for 90 and 270 degrees.
     */
    @Override
    public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumb) {
        Log.d(TAG, "onCapturedBitmap, width(" + bitmap.getWidth() + ") height(" + bitmap.getHeight() + ")");
        boolean isMultiCaptureOn = mCaptureView.isMultiCapture();

        if (isMultiCaptureOn) {
            boolean isDone = mCaptureView.setCapturedBitmap(bitmap);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (!isDone) {
                enableShutter(true);
                mController.resetCapture(true);
                return;
            }

            bitmap = mCaptureView.getCapturedBitmap();
        }

        mController.resetCapture(false);
        showThumbLoading(true);

        if (!isThumb) {
            mFilterController.drawFilterInfo(bitmap);
        }

        if (mOnPictureTakenListener != null) {
            if (mCaptureView != null && mCaptureView.isLogoEnabled()) {
                mCaptureView.drawLogo(bitmap, orientation);
            }

            if (mTimeStampRenderer != null && mTimeStampRenderer.isVisible()) {
                mTimeStampRenderer.drawOnBitmap(bitmap, orientation);
            }

            int row = mScreenLayoutController.getMultiCaptureRow();
            int col = mScreenLayoutController.getMultiCaptureCol();

            mOnPictureTakenListener.onBitmapTaken(bitmap, isThumb, 0,
                    orientation % 180 == 0 ? col : row,
                            orientation % 180 == 0 ? row : col);
        }
    }

    /**
     * Renders a given bitmap through the GL pipeline instead of reading the live preview.
     */
    public boolean captureBitmap(Bitmap bitmap, boolean isThumb) {
        return capture(bitmap, isThumb);
    }

    public boolean capturePreview() {
        return capture(null, false);
    }

    /**
     * Counts the capture before asking the GL controller to render, mirrored for a front camera
     * and at the controller's capture orientation. The result goes to onCapturedBitmap. The
     * returned flag is the capture view's state when this method returns.
     */
    private boolean capture(Bitmap bitmap, boolean isThumb) {
        if (mCaptureView != null) {
            mCaptureView.increaseCaptureCount();
        }

        boolean isMirror = mController.isFrontCamera();
        int orientation = mController.getCaptureOrientation();

        if (bitmap != null) {
            mPreviewController.captureBitmap(bitmap, isThumb, isMirror, orientation, this);
        } else {
            mPreviewController.capturePreview(isMirror, orientation, this);
        }

        return mCaptureView.isCaptureDone();
    }

    public void captureStarted() {
        mIsCaptureStarted = true;
    }

    public void captureFinished() {
        resetCaptureUI();
    }

    /**
     * Coordinates are relative to the preview layout, whose rectangle starts at 0,0, so a tap
     * outside its size returns false and changes nothing. Inside, it optionally focuses there,
     * draws the blur ring unless a camera switch is running, and passes the position, size and
     * radius ratio to the filter controller.
     */
    public boolean setBlurPosition(int x, int y, boolean needFocus) {
        Log.d(TAG, "setBlurPosition(), x = " + x + ", y = " + y);

        View layout = mRootView.findViewById(R.id.preview_layout);
        Rect r = new Rect(0, 0, layout.getWidth(), layout.getHeight()); //preview layout rect

        boolean validArea = false;

        if (r != null && r.contains(x, y)) {
            validArea = true;

            if (mController != null && needFocus) {
                mController.onSingleTapUp(null, x, y);
            }

            float fRadius = BLUR_RADIUS; // ratio
            if (!mIsSwitchingCamera) {
                int width = r.width();
                int height = r.height();
                int logicalRadius = (int) (Math.max(width, height) * fRadius);

                // Reposting the hide runnable restarts its delay on every call, so the ring stays
                // while taps keep coming.
                mMainHandler.removeCallbacks(mResetTouchBlur);
                mMainHandler.postDelayed(mResetTouchBlur, RESET_TOUCH_BLUR_DELAY);

                mPieRenderer.hideBlur();
                mPieRenderer.showBlur(x, y, logicalRadius, r, !mController.isFocusAreaSupported());
            }

            int blurX = x - r.left;
            int blurY = y - r.top;

            if (mFilterController != null) {
                mFilterController.setBlurPosition(blurX, blurY, r.width(), r.height(), fRadius);
            }
        }

        return validArea;
    }

    public void destroyPreviewRenderer() {
    }

    /**
     * The clear button is hidden while the filter or screen layout submenu is showing, or when
     * settings say it is hidden; otherwise it follows show.
     */
    private void showClearButton(boolean show) {
        boolean isVisible = show;

        if (mFilterController != null && mFilterController.isVisible()) {
            isVisible = false;

        } else if (mScreenLayoutController != null && mScreenLayoutController.isVisible()) {
            isVisible = false;
        }

        boolean readClearHidden = AppSettings.readClearHidden(mActivity);

        if (readClearHidden || isVisible == false) {
            mClearButton.setVisibility(View.GONE);
        } else {
            mClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both the normal and bold text views get the name. The animation and its listener are created
     * once; reset and clearAnimation let a new filter change restart the animation instead of
     * waiting for the previous one.
     */
    private void startFilterChangeAnimation(String filterTitle) {
        TextView filterName = (TextView) mActivity.findViewById(R.id.filter_name);
        filterName.setText(filterTitle);

        TextView filterNameBold = (TextView) mActivity.findViewById(R.id.filter_name_bold);
        filterNameBold.setText(filterTitle);

        final View view = mActivity.findViewById(R.id.filter_name_container);

        if (mFilterChangeAnim == null) {
            mFilterChangeAnim = AnimationUtils.loadAnimation(mActivity, R.anim.filter_change_anim);
            mFilterChangeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }

        mFilterChangeAnim.reset();
        view.clearAnimation();
        view.startAnimation(mFilterChangeAnim);
    }

    /**
     * The countdown is inflated into the preview layout, and the controller is told when it
     * finishes.
     */
    private void initializeCountDown() {
        mActivity.getLayoutInflater().inflate(R.layout.count_down_to_capture2,
                (ViewGroup) mPreviewLayout, true);
        mCountDownView = (CountDownView) (mRootView.findViewById(R.id.count_down_to_capture));
        mCountDownView.setCountDownFinishedListener(mController);
    }

    public boolean isCountingDown() {
        return mCountDownView != null && mCountDownView.isCountingDown();
    }

    public void cancelCountDown() {
        if (mCountDownView != null) {
            mCountDownView.cancelCountDown();
        }
    }

    public void startCountDown(int sec, boolean playSound) {
        if (mCountDownView == null) {
            initializeCountDown();
        }
        mCountDownView.startCountDown(sec, playSound);
    }

    /**
     * The toast is created once and reused, so repeated calls do not pile up new toasts.
     */
    public void showPreferencesToast() {
        if (mNotSelectableToast == null) {
            String str = mActivity.getResources().getString(R.string.not_selectable_in_scene_mode);
            mNotSelectableToast = Toast.makeText(mActivity, str, Toast.LENGTH_SHORT);
        }
        mNotSelectableToast.show();
    }

    /**
     * Only a visible box is hidden; its pending timed dismissal is removed first.
     */
    private void clearMessageBox() {
        if (mMessageBox != null && mMessageBox.getVisibility() == View.VISIBLE) {
            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMessageBox.setVisibility(View.GONE);
        }
    }

    /**
     * Closes open submenus, stops the countdown and time ticks, clears faces, dismisses any
     * dialog, pauses the GL surface, forgets the surface texture and hides the message box, so
     * nothing transient survives into the next resume.
     */
    public void onPause() {
        if (mFilterController != null) {
            mFilterController.onBackPressed();
        }

        if (mScreenLayoutController != null) {
            mScreenLayoutController.onBackPressed();
        }

        if (mTimeStampController != null) {
            mTimeStampController.onBackPressed();
        }

        cancelCountDown();
        mTimeTickHelper.unregisterAll();
        if (mFaceView != null) mFaceView.clear();
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = null;
        if (mCameraPreview != null) {
            mCameraPreview.onPause();
        }
        mSurfaceTexture = null;
        clearMessageBox();
    }

    public void onResume() {
        if (mCameraPreview != null) {
            mCameraPreview.onResume();
        }
    }

    /**
     * Releases the GL preview controller and any collected capture cells.
     */
    public void onDestroy() {
        if (mPreviewController != null) {
            mPreviewController.destroy();
        }

        if (mCaptureView != null) {
            mCaptureView.clear();
        }
    }

    public void initDisplayChangeListener() {
        ((CameraRootView) mRootView).setDisplayChangeListener(this);
    }

    public void removeDisplayChangeListener() {
        ((CameraRootView) mRootView).removeDisplayChangeListener();
    }

    /**
     * A detected face takes over the focus indicator; otherwise the pie renderer shows focus.
     */
    private FocusIndicator getFocusIndicator() {
        return (mFaceView != null && mFaceView.faceExists()) ? mFaceView
                : mPieRenderer;
    }

    public boolean readyToCapture() {
        return true;
    }

    @Override
    public boolean hasFaces() {
        return (mFaceView != null && mFaceView.faceExists());
    }

    public void clearFaces() {
        if (mFaceView != null) mFaceView.clear();
    }

    @Override
    public void clearFocus() {
        FocusIndicator indicator = getFocusIndicator();
        if (indicator != null) indicator.clear();
    }

    private boolean mIsTouchFocus;

    /**
     * Marks the focus as tap-driven so the focus callbacks below draw the indicator; success or
     * failure clears the mark again.
     */
    @Override
    public void setFocusPosition(int x, int y) {
        mIsTouchFocus  = true;
        mPieRenderer.setFocus(x, y);
    }

    /**
     * The indicator is drawn only for touch blur or a tap focus. If the blur was not already
     * placed by a tap, it is moved to the pie focus point without starting another focus; the tap
     * mark is then cleared for the next focus.
     */
    @Override
    public void onFocusStarted() {
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            getFocusIndicator().showStart();

            if (!mIsTouchBlur) {
                setBlurPosition(mPieRenderer.getFocusX(), mPieRenderer.getFocusY(), false);
            }
            mIsTouchBlur = false;
        }
    }

    @Override
    public void onFocusSucceeded(boolean timeout) {
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            getFocusIndicator().showSuccess(timeout);
            mIsTouchFocus  = false;
        }
    }

    @Override
    public void onFocusFailed(boolean timeout) {
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            getFocusIndicator().showFail(timeout);
            mIsTouchFocus  = false;
        }
    }

    @Override
    public void pauseFaceDetection() {
        if (mFaceView != null) mFaceView.pause();
    }

    @Override
    public void resumeFaceDetection() {
        if (mFaceView != null) mFaceView.resume();
    }

    /**
     * Needs the face view to exist, since it is used without a null check. It is cleared, shown
     * and set to the given orientation and mirroring before detection resumes.
     */
    public void onStartFaceDetection(int orientation, boolean mirror) {
        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(orientation);
        mFaceView.setMirror(mirror);
        mFaceView.resume();
    }

    /**
     * Each face's rectangle and eye points are logged, then the full array, nulls included, goes
     * to the face view.
     */
    @Override
    public void onFaceDetection(Camera.Face[] faces, CameraManager.CameraProxy camera) {
        for (Camera.Face face : faces) {
            if (face != null) {
                Log.d(TAG, "face, left(" + face.rect.left + "), top(" + face.rect.top + ", right("
                        + face.rect.right + "), bottom(" + face.rect.bottom + ")");

                if (face.leftEye != null && face.rightEye != null) {
                    Log.d(TAG, "eye left(" + face.leftEye.x + ", " + face.leftEye.y + "), right(" +
                            face.rightEye.x + ", " + face.rightEye.y + ")");
                } else {
                    Log.d(TAG, "eye info is empty");
                }
            }
        }

        mFaceView.setFaces(faces);
    }

    /**
     * A display flip rechecks the controls' layout direction and has the controller recompute
     * camera orientation.
     */
    @Override
    public void onDisplayChanged() {
        Log.d(TAG, "Device flip detected.");
        mCameraControls.checkLayoutFlip();
        mController.updateCameraOrientation();
    }

    /**
     * During a capture frames are not processed. The buffer is always handed back to the camera so
     * it can be reused for later frames.
     */
    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera) {

        if (!mIsPreviewStarted) {
            mIsPreviewStarted = true;
        }

        if (!mIsCaptureStarted) {
            mPreviewCallbackProcessor.onPreviewFrame(data);
        }

        camera.addCallbackBuffer(data);
    }
}
