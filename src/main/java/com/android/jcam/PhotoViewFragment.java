/*
 * Shows one photo full screen and lets the user add overlays, save it, delete it or share it. A
 * photo arrives one of three ways: as a source Uri, which LoadBitmapTask loads and rotates off the
 * main thread before doneLoadBitmap takes it; as a Bitmap passed to newInstance; or later through
 * updateImage. updateScreenBitmap then copies mOriginalBitmap into mScreenBitmap, draws the frame
 * lines and logo on the copy, shows it, and posts mPhotoLogoUpdate to place the logo view. Saving
 * goes through the host's OnFragmentListener, and the host reports back with setSaveUri, which
 * hides the loading bar. Back keys, flings and frame taps all go through onBackPressed, which lets
 * each submenu controller close first and otherwise calls done().
 */
package com.android.jcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.camera.Storage;
import com.android.camera.exif.ExifInterface;
import com.android.camera.util.CameraUtil;
import com.android.gallery3d.filtershow.FilterShowActivity;
import com.android.jcam.gl.GLFilterType;
import com.android.jcam.submenu.FilterController;
import com.android.jcam.submenu.LogoController;
import com.android.jcam.submenu.ScreenLayoutController;
import com.android.jcam.submenu.SnsController;
import com.android.jcam.submenu.SubMenuListener;
import com.android.jcam.ui.MultiToggleButton;
import com.welsatia.s10cam.selfie.R;

import java.io.File;
import java.io.IOException;

/**
 * The host activity must implement OnFragmentListener, or onAttach throws; the host handles saving
 * and closing the fragment.
 */
public class PhotoViewFragment extends Fragment {
    public static final String TAG = "PhotoViewFragment";
    public static final String VIEW_ACTION = "com.android.jcam.action.VIEW";
    public static final int REQ_CODE_GALLERY_PICK = 1100;
    /**
     * Minimum height in dp kept below the photo frame for the controls; initPhotoFrame converts it
     * to pixels and shrinks the frame when a full-width 4:3 frame would leave less.
     */
    static final int MIN_BOTTOM_SIZE = 110;

    // args
    public static final int EDIT_MODE_NONE = 0;
    /**
     * The edit mode decides which extra button initPhotoFrame shows: the filter button, the
     * photo-frame toggle, or neither for EDIT_MODE_NONE.
     */
    public static final int EDIT_MODE_MULTIFRAME = 1;
    public static final int EDIT_MODE_FILTER = 2;
    /**
     * Keys into the arguments bundle built by the newInstance factories and read once in onCreate.
     */
    public static final String KEY_SOURCE_URI = "sourceUri";
    public static final String KEY_AUTO_SAVE = "autoSaveMode";
    public static final String KEY_GALLERY_MODE = "galleryMode";
    public static final String KEY_EDIT_MODE = "editMode";
    public static final String KEY_CAPTURE_COL_COUNT = "colCount";
    public static final String KEY_CAPTURE_ROW_COUNT = "rowCount";
    public static final String KEY_CLEAR_DEBUG_INFO_BACKGROUND = "debugInfoBackground";

    // temporary file for sharing
    private static final String sTempShareFilename = "share-temp.jpg";
    /**
     * Set in onAttach and cleared in onDetach; done() and saveToGallery check it for null, so
     * after detach they do nothing.
     */
    private OnFragmentListener mListener;

    // views
    private View mRootView;
    private ImageView mPhotoView;
    private View mPhotoFrame;
    private View mPhotoLogo;

    private LogoController mLogoController;
    private SnsController mSnsController;
    private FilterController mFilterController;
    private ImageView mSaveDeleteButton;

    // photo frame styles
    private final int PHOTO_FRAME_NONE = 0;
    /**
     * Selected-index values of the btn_photo_frame toggle; drawOverlay draws no lines for NONE,
     * black lines for BLACK and white lines for any other index.
     */
    private final int PHOTO_FRAME_WHITE = 1;
    private final int PHOTO_FRAME_BLACK = 2;

    /**
     * Created on the first call to startPhotoTranslateAnim and reused after that.
     */
    private TranslateAnimation mPhotoTranslateAnim;

    // for bitmap cache
    private Bitmap mOriginalBitmap = null;
    /**
     * Mutable copy of mOriginalBitmap with the overlays drawn on it. It is what the ImageView
     * shows and what a share writes to the temporary file, and it is rebuilt, with the old one
     * recycled, on every updateScreenBitmap.
     */
    private Bitmap mScreenBitmap = null;
    private RectF mOriginalBounds = null;
    /**
     * Rotation reported by the loader; it is passed to the host on save.
     */
    private int mOriginalRotation = 0;

    private Uri mSourceUri = null;
    /**
     * mSaveUri is set by the host through setSaveUri once a save finishes; mShareUri is what
     * onReadyToShare prepares and getShareUri hands to SnsController.
     */
    private Uri mSaveUri = null;
    private Uri mShareUri = null;

    /**
     * mSaveDone turns true in setSaveUri; onCreateView shows the loading bar only while it is
     * false. mIsSaveButton records whether the shared button currently acts as save or delete.
     */
    private boolean mSaveDone = false;
    private boolean mIsSaveButton = false;
    private boolean mIsAutoSave = false;
    private boolean mIsGalleryMode = false;

    private int mEditMode = 0;
    /**
     * Grid size passed to ScreenLayoutController.drawFrames; 1 by 1 unless the capture arguments
     * say otherwise.
     */
    private int mRow = 1;
    private int mCol = 1;

    private Activity mActivity;
    private LoadBitmapTask mLoadBitmapTask = null;
    private GestureDetector mDetector;
    /**
     * Checked by mPhotoLogoUpdate, which runs from the message queue and may fire after the
     * fragment has detached.
     */
    private boolean mIsAttached = false;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Failing here rather than later makes a host that lacks the listener crash at attach
        // time.
        if (context instanceof OnFragmentListener) {
            mListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        mIsAttached = false;
        mListener = null;
        // Drops a pending logo layout update so it cannot run against a detached fragment.
        if (mPhotoLogo != null) {
            mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
        }
        super.onDetach();
    }

    /**
     * Gallery-mode instance for an existing image; the Uri is loaded asynchronously once the view
     * is created.
     */
    public static PhotoViewFragment newInstance(Uri sourceUri, boolean isAutoSave) {
        PhotoViewFragment instance = new PhotoViewFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_SOURCE_URI, sourceUri);
        args.putBoolean(KEY_AUTO_SAVE, isAutoSave);
        args.putBoolean(KEY_GALLERY_MODE, true);

        instance.setArguments(args);

        return instance;
    }

    /**
     * The bitmap goes into a field rather than the bundle, so onCreateView can show it at once
     * without loading; onDestroy recycles it along with the fragment's other bitmaps.
     */
    public static PhotoViewFragment newInstance(Bitmap bitmap, boolean isAutoSave) {
        PhotoViewFragment instance = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_AUTO_SAVE, isAutoSave);
        args.putBoolean(KEY_GALLERY_MODE, true);
        instance.setArguments(args);

        instance.mOriginalBitmap = bitmap;

        return instance;
    }

    /**
     * Instance for an edit mode, with no source Uri or bitmap; until an image is supplied,
     * onCreateView only shows the loading bar, because mSaveDone is still false.
     */
    public static PhotoViewFragment newInstance(boolean isAutoSave, int editMode, int col, int row) {
        PhotoViewFragment instance = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_AUTO_SAVE, isAutoSave);
        args.putInt(KEY_EDIT_MODE, editMode);
        args.putInt(KEY_CAPTURE_COL_COUNT, col);
        args.putInt(KEY_CAPTURE_ROW_COUNT, row);
        instance.setArguments(args);

        return instance;
    }

    public PhotoViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Each field's current value serves as the default, so a missing key leaves that field at
        // its initializer.
        Bundle args = getArguments();
        if (args != null) {
            mSourceUri = args.getParcelable(KEY_SOURCE_URI);
            mIsAutoSave = args.getBoolean(KEY_AUTO_SAVE, mIsAutoSave);
            mIsGalleryMode = args.getBoolean(KEY_GALLERY_MODE, mIsGalleryMode);
            mEditMode = args.getInt(KEY_EDIT_MODE, mEditMode);
            mCol = args.getInt(KEY_CAPTURE_COL_COUNT, mCol);
            mRow = args.getInt(KEY_CAPTURE_ROW_COUNT, mRow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the controllers and for LoadBitmapTask, which captures it when it is
        // constructed.
        mActivity = getActivity();

        mRootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        mRootView.setOnTouchListener(mOnTouchListener);

        mPhotoView = (ImageView) mRootView.findViewById(R.id.photoView);
        mPhotoFrame = mRootView.findViewById(R.id.photoFrame);
        mPhotoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mPhotoLogo = mRootView.findViewById(R.id.photo_logo);

        // initialize
        initGalleryMode();
        // Auto-save mode starts with the delete button and the other modes start with save. This
        // has to run before showLoadingBar, which changes mSaveDeleteButton's visibility.
        initSaveButton(!isAutoSaveMode());
        initPhotoFrame();
        initLogoController();
        initSnsController();

        // Fed by mOnTouchListener on the root view; only flings lead to an action.
        mDetector = new GestureDetector(mActivity, mGestureListener);

        // set screen bitmap
        showLoadingBar(!mSaveDone);
        // This runs after initLogoController, because drawOverlay checks mLogoController. The
        // ImageView is not laid out yet, so its width and height are 0 and drawOverlay falls back
        // to a scale of 0.5.
        if (mOriginalBitmap != null) {
            updateScreenBitmap();
        }
        // The load runs in the background, and its result comes back through onPostExecute to
        // doneLoadBitmap.
        if (mSourceUri != null) {
            startLoadBitmap(mSourceUri);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // cancel(false) does not interrupt a running load; AsyncTask then calls onCancelled
        // instead of onPostExecute, so doneLoadBitmap is not reached after destruction.
        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel(false);
            mLoadBitmapTask = null;
        }
        if (mOriginalBitmap != null) {
            if (!mOriginalBitmap.isRecycled()) mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        // The ImageView lets go of the screen bitmap before that bitmap is recycled, so the view
        // is not left holding a recycled bitmap.
        if (mPhotoView != null) {
            mPhotoView.setImageBitmap(null);
        }
        if (mScreenBitmap != null) {
            if (!mScreenBitmap.isRecycled()) mScreenBitmap.recycle();
            mScreenBitmap = null;
        }
        super.onDestroy();
    }

    private void initGalleryMode() {
        if (!mIsGalleryMode) return;
    }

    private boolean isAutoSaveMode() {
        return mIsAutoSave;
    }

    /**
     * Moves the frame up by -moveY pixels through translationY. The animation starts at the
     * opposite offset and ends at 0, so the frame seems to stay put for the 300 ms start offset
     * and then slide up over 100 ms. For example, moveY of -150 places the frame 150 px higher,
     * and the animation starts it 150 px lower, at its old place.
     */
    private void startPhotoTranslateAnim(int moveY) {
        if (mPhotoFrame != null) {
            if (mPhotoTranslateAnim != null && mPhotoTranslateAnim.hasStarted()) {
                mPhotoTranslateAnim.cancel();
            }
            if (mPhotoTranslateAnim == null) {
                mPhotoTranslateAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.ABSOLUTE, -moveY,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }

            mPhotoTranslateAnim.setDuration(100);
            mPhotoTranslateAnim.setStartOffset(300);
            mPhotoFrame.setTranslationY(moveY);
            mPhotoFrame.startAnimation(mPhotoTranslateAnim);
        }
    }

    /**
     * When the logo setting is off, the logo view is hidden and mLogoController stays null, so
     * drawOverlay draws no logo and setPhotoImage posts no logo update.
     */
    private void initLogoController() {
        final View logo = mPhotoLogo;
        if (null == logo) return;
        if (!AppSettings.getBoolean(mActivity,
                "app_pref_settings_logo_key")) {
            logo.setVisibility(View.GONE);
            return;
        }

        mLogoController = new LogoController(mActivity, mRootView);
        mLogoController.initialize();
        if (mIsGalleryMode) {
            mLogoController.hideCloseButton();
        }
        // A new logo changes the image, so the overlay is redrawn and the button returns to an
        // enabled save.
        mLogoController.setLogoChangedListener(
                new SubMenuListener.OnLogoChangedListener() {
            @Override
            public void onLogoChanged(int resId) {
                updateScreenBitmap();
                initSaveButton(true);
                enableSave(true);
            }
        });
        mLogoController.setOnSubMenuListener(
                new SubMenuListener.OnSubMenuVisibilityChangedListener() {
            @Override
            public void OnSubMenuVisibilityChanged(
                    View subMenu, boolean visible) {
                // safeTop is the bottom of the displayed picture, plus the top bar's height when
                // that bar is visible. With a picture bottom of 1000 and a 100 px top bar, safeTop
                // is 1100, and a submenu at y 950 gives a moveY of -150, so the photo slides up
                // 150 px. Hiding the submenu resets the offset.
                if (visible) {
                    int safeTop = getScreenBitmapBottom();
                    final View topBar =
                            mRootView.findViewById(R.id.top_bar);
                    if (topBar.getVisibility() == View.VISIBLE) {
                        safeTop += topBar.getHeight();
                    }
                    final int moveY = (int)subMenu.getY() - safeTop;
                    if (moveY < 0) startPhotoTranslateAnim(moveY);
                } else {
                    mPhotoFrame.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Bottom edge of the fit-centered picture in ImageView coordinates, or 0 with no bitmap. For a
     * 1080x1600 view showing a 1080x1440 bitmap, the scale is 1 and the margin is (1600 - 1440) /
     * 2 = 80, which gives 1520.
     */
    private int getScreenBitmapBottom() {
        if (null == mScreenBitmap) return 0;
        final float scale = getScreenBitmapScale();
        final int marginH = (mPhotoView.getHeight() -
                (int)(mScreenBitmap.getHeight() * scale)) / 2;
        return mPhotoView.getHeight() - marginH;
    }

    /**
     * SnsController first calls onReadyToShare and, if it returns true, reads getShareUri.
     */
    private void initSnsController() {
        mSnsController = new SnsController(mActivity, mRootView);
        mSnsController.initialize();
        if (mIsGalleryMode) {
            mSnsController.hideCloseButton();
        }
        mSnsController.setOnShareIntentListener(
                new SubMenuListener.OnShareIntentListener() {
            @Override
            public boolean onReadyToShare() {
                // Sharing is refused while the button is hidden, which happens while loading or
                // saving.
                if (mSaveDeleteButton.getVisibility() != View.VISIBLE) {
                    return false;
                }
                // Because && binds tighter than ||, a temp file is written when the save button is
                // enabled and acting as save, or when nothing has been saved yet. In any other
                // case the saved Uri is shared as it is.
                if (mSaveDeleteButton.isEnabled() && mIsSaveButton ||
                        mSaveUri == null) {
                    // Write the current screen bitmap to a temporary file to share
                    File file = new File(mActivity.getExternalCacheDir(), sTempShareFilename);
                    if (file == null) {
                        file = new File(mActivity.getCacheDir(), sTempShareFilename);
                    }
                    if (file == null) {
                        Toast.makeText(mActivity, "can not store a image to share", Toast.LENGTH_SHORT);
                        return false;
                    } else {
                        // EXIF is copied from the source file when there is one, then written
                        // together with the screen bitmap, overlays included, into the temp file.
                        // Any of the caught errors cancels the share.
                        ExifInterface exif = new ExifInterface();
                            try {
                                // A captured picture not saved yet has no source file to copy from.
                                if (mSourceUri != null) {
                                    exif.readExif(ImageUtil.getLocalFileFromUri(mActivity, mSourceUri).getAbsolutePath());
                                }
                                exif.writeExif(mScreenBitmap, file.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                return false;
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                return false;
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                return false;
                            }

                    }
                    // The authority is the package name plus ".fileprovider", and it has to match
                    // the FileProvider authority declared for the app.
                    mShareUri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", file);
                } else {
                    mShareUri = mSaveUri;
                }
                return true;
            }

            @Override
            public Uri getShareUri() {
                return mShareUri;
            }
        });
    }

    /**
     * The frame is given the screen width and a 4:3 height. On a 1080x1700 screen the frame is
     * 1440 high and leaves 260 px below it. If minSize were 330 px, the frame would shrink to 1370
     * high and 1370 * 3 / 4 = 1027 wide.
     */
    private void initPhotoFrame() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        int minSize = CameraUtil.dpToPixel(MIN_BOTTOM_SIZE);
        int frameH = w * 4 / 3;
        int bottomH = h - frameH;
        if (bottomH < minSize) {
            bottomH = minSize;
            frameH = h - bottomH;
            ViewGroup.LayoutParams lp = mPhotoFrame.getLayoutParams();
            lp.height = frameH;
            lp.width = frameH * 3 / 4;
            mPhotoFrame.setLayoutParams(lp);
        }

        // Opens FilterShowActivity on the source Uri with read permission, and passes along
        // whether the window is fullscreen. The request is started from the activity, so its
        // result goes to the activity and not to this fragment.
        if (mEditMode == EDIT_MODE_FILTER) {
            final View filterButton =
                    mRootView.findViewById(R.id.btn_filter);
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setClass(mActivity, FilterShowActivity.class);
                            intent.setDataAndType(mSourceUri, "image/*")
                                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("launch-fullscreen",
                                    (mActivity.getWindow().getAttributes().flags &
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                            intent.putExtra(FilterShowActivity.KEY_EDIT_FILTER_MODE, true);
                            intent.putExtra(FilterShowActivity.KEY_EDIT_FILTER_DEFAULT_ID, GLFilterType.ID_CREAM);
                            mActivity.startActivityForResult(intent, 0);
                        }
                    });
        } else if (mEditMode == EDIT_MODE_MULTIFRAME) {
            // The frame color is read back from the toggle's index inside drawOverlay, so each
            // change only needs a redraw plus an enabled save button; the switch cases themselves
            // do nothing.
            MultiToggleButton photoFrameButton =
                    (MultiToggleButton)mRootView.findViewById(R.id.btn_photo_frame);
            photoFrameButton.setVisibility(View.VISIBLE);
            photoFrameButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int selectedIndex) {
                    updateScreenBitmap();
                    initSaveButton(true);
                    enableSave(true);
                    switch (selectedIndex) {
                        case PHOTO_FRAME_NONE: {
                            break;
                        }
                        case PHOTO_FRAME_WHITE: {
                            break;
                        }
                        case PHOTO_FRAME_BLACK: {
                            break;
                        }
                    }

                }
            });
        }
    }

    /**
     * One ImageView serves as both the save and the delete button, and each call swaps its icon
     * and click listener.
     */
    private void initSaveButton(boolean value) {
        mIsSaveButton = value;
        mSaveDeleteButton = (ImageView) mRootView.findViewById(R.id.btn_delete_or_save);
        if (value) {
            mSaveDeleteButton.setImageResource(R.drawable.btn_save);
            mSaveDeleteButton.setOnClickListener(mSaveClickListener);
        } else {
            mSaveDeleteButton.setImageResource(R.drawable.ic_delete);
            mSaveDeleteButton.setOnClickListener(mDeleteClickListener);
        }
    }

    private void enableSave(boolean enable) {
        mSaveDeleteButton.setEnabled(enable);
    }

    /**
     * The loading bar, which also hides the button, stays up until the host calls setSaveUri. The
     * result is the host's answer, and it is false when no host is attached.
     */
    private boolean saveToGallery() {
        if (mListener != null) {
            showLoadingBar(true);
            return mListener.saveToGallery(mSourceUri, mSaveUri, mOriginalRotation);
        }
        return false;
    }

    /**
     * This is not a framework callback, so the host has to forward key events here. Camera, volume
     * and D-pad center keys act as back and are consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Each controller gets the first chance to handle back, for example by closing an open
     * submenu; the fragment finishes only when none of them takes it.
     */
    public void onBackPressed() {
        if (mLogoController != null &&
                mLogoController.onBackPressed()) {
            return;
        }
        if (mSnsController != null &&
                mSnsController.onBackPressed()) {
            return;
        }
        if (mFilterController != null &&
                mFilterController.onBackPressed()) {
            return;
        }
        done();
    }

    /**
     * A non-null Uri wins and starts a background load; the bitmap is used only when the Uri is
     * null.
     */
    public void updateImage(Uri sourceUri, Bitmap sourceBitmap) {
        mSourceUri = sourceUri;
        if (mSourceUri != null) {
            startLoadBitmap(mSourceUri);
        } else if (sourceBitmap != null) {
            // A mutable copy is shown with its overlays, so the caller keeps ownership of
            // sourceBitmap.
            mOriginalBitmap =
                    sourceBitmap.copy(sourceBitmap.getConfig(), true);
            updateScreenBitmap();
        }
    }

    /**
     * Called once a save has finished. A null Uri puts the save button back; otherwise the button
     * stays as the click listener left it.
     */
    public void setSaveUri(Uri saveUri) {
        mSaveUri = saveUri;

        showLoadingBar(false);
        mSaveDone = true;
        if (saveUri == null) {
            initSaveButton(true);
        }
    }

    /**
     * Replaces the source Uri as well, and leaves the button as it is.
     */
    public void setSaveUri(Uri sourceUri, Uri saveUri) {
        mSourceUri = sourceUri;
        mSaveUri = saveUri;

        showLoadingBar(false);
        mSaveDone = true;
    }

    /**
     * Any earlier load is cancelled so that only the latest result reaches doneLoadBitmap. A null
     * Uri shows a toast and closes the fragment.
     */
    private void startLoadBitmap(Uri srcUri) {
        if (srcUri != null) {
            if (mLoadBitmapTask != null) mLoadBitmapTask.cancel(false);
            mLoadBitmapTask = new LoadBitmapTask();
            mLoadBitmapTask.execute(srcUri);
        } else {
            cannotLoadImage();
            done();
        }
    }

    /**
     * The results are stored before they are checked. A null or zero-sized bitmap sets
     * RESULT_CANCELED on the activity and closes the fragment.
     */
    private void doneLoadBitmap(
            Bitmap bitmap, RectF bounds, int rotation) {
        mOriginalBitmap = bitmap;
        mOriginalBounds = bounds;
        mOriginalRotation = rotation;

        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            Log.w(TAG, "couldn't load");
            cannotLoadImage();
            getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            done();
            return;
        }
        updateScreenBitmap();
    }

    /**
     * The loading bar and the save/delete button are never visible together. The method does
     * nothing before the view exists, and it needs initSaveButton to have set mSaveDeleteButton.
     */
    private void showLoadingBar(boolean show) {
        if (mRootView == null) return;
        View loadingBar = mRootView.findViewById(R.id.loading);
        if (show) {
            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
            mSaveDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            mSaveDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes and places the logo view over the picture as the fit-centered ImageView shows it. It
     * is posted so that it runs after layout, when the ImageView's size and drawable are current.
     */
    private Runnable mPhotoLogoUpdate = new Runnable() {
        @Override
        public void run() {
            if (!mIsAttached ||
                    mPhotoView == null ||
                    mPhotoLogo == null) {
                Log.e(TAG, "failed to update photo logo");
                return;
            }

            final View logo = mPhotoLogo;
            final Drawable logoDrawable = getResources().getDrawable(R.drawable.macaron_logo_0);
            final Drawable pictureDrawable = mPhotoView.getDrawable();
            final Rect bounds = new Rect(0, 0, mPhotoView.getWidth(), mPhotoView.getHeight());
            int newWidth = 0;
            int newHeight = 0;
            int intrinsicWidth = pictureDrawable.getIntrinsicWidth();
            int intrinsicHeight = pictureDrawable.getIntrinsicHeight();
            float drawableProportion = (float) intrinsicWidth / intrinsicHeight;
            float boundProportion = (float) bounds.width() / bounds.height();
            // Fit-center: a picture narrower than the view fills the height, and any other fills
            // the width. With a 1080x1600 view and a 1080x1440 drawable, 0.75 is not below 0.675,
            // so the size is 1080x1440 and the margins are 0 left and 80 top.
            if (drawableProportion < boundProportion){
                newWidth = pictureDrawable.getIntrinsicWidth() * bounds.height() / pictureDrawable.getIntrinsicHeight();
                newHeight = bounds.height();
            } else {
                newWidth = bounds.width();
                newHeight = pictureDrawable.getIntrinsicHeight() * bounds.width() / pictureDrawable.getIntrinsicWidth();
            }
            // calc margin of left and top
            final int leftMargin = (bounds.width() - newWidth) / 2;
            final int topMargin = (bounds.height() - newHeight) / 2;
            // set bounds based on ImageView size.

            bounds.left = leftMargin;
            // bounds becomes the picture's rectangle, which is (0, 80, 1080, 1520) in the example
            // above.
            bounds.right -= leftMargin;
            bounds.top = topMargin;
            bounds.bottom -= topMargin;
            Rect logoBounds =
                    LogoController.getLogoRect(bounds,
                            logoDrawable.getIntrinsicWidth(),
                            logoDrawable.getIntrinsicHeight());
            // The inset from the picture's right edge is also used below the logo. The letterbox
            // margins are added, so the layout margins are measured from the ImageView's edges.
            int rightMargin = bounds.right - logoBounds.right;
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams)logo.getLayoutParams();
            lp.width = logoBounds.width();
            lp.height = logoBounds.height();
            lp.setMargins(0, 0, rightMargin + leftMargin, rightMargin + topMargin);
            logo.setLayoutParams(lp);
        }
    };

    /**
     * Null or recycled bitmaps are ignored. The remove-then-post pair keeps at most one logo
     * update pending.
     */
    private void setPhotoImage(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && mPhotoView != null) {
            mPhotoView.setImageBitmap(bitmap);
            if (mLogoController != null &&
                    mPhotoLogo != null) {
                mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
                mPhotoLogo.post(mPhotoLogoUpdate);
            }
        }
    }

    /**
     * The overlays are redrawn each time on a fresh copy of the original, so repeated edits never
     * stack lines or logos on top of each other.
     */
    private void updateScreenBitmap() {
        if (mOriginalBitmap != null) {
            if (mScreenBitmap != null) mScreenBitmap.recycle();
            mScreenBitmap = mOriginalBitmap.copy(mOriginalBitmap.getConfig(), true);
            drawOverlay(mScreenBitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), true);
            setPhotoImage(mScreenBitmap);
            // the picture is loaded: the save (or delete) button shows in place of the loading bar
            showLoadingBar(false);
        }
    }

    private Bitmap getScreenBitmap() {
        return mScreenBitmap;
    }

    /**
     * Fit-center scale: it fits the height when the bitmap is relatively narrower than the view
     * and the width otherwise. A 1080x1440 bitmap in a 1080x1600 view gives 0.75 against 0.675, so
     * the scale is 1080 / 1080 = 1.
     */
    private float getScreenBitmapScale() {
        float scale = 0.0f;
        float screenBitmapRatio = (float)mScreenBitmap.getWidth()
                / (float) mScreenBitmap.getHeight();
        float screenImageRatio = (float)mPhotoView.getWidth()
                / (float)mPhotoView.getHeight();
        if (screenBitmapRatio < screenImageRatio) {
            scale = (float) mPhotoView.getHeight() / (float) mScreenBitmap.getHeight();
        } else {
            scale = (float) mPhotoView.getWidth() / (float) mScreenBitmap.getWidth();
        }
        return scale;
    }

    /**
     * Draws the same frame lines and logo onto any bitmap, sized against the current ImageView.
     */
    public void drawOverlay(Bitmap bitmap) {
        drawOverlay(bitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), false);
    }

    /**
     * scale maps screen-sized strokes onto the bitmap's pixels: it is the bitmap's short side over
     * the view's short side. A 3024 px short side in a 1080 px view gives 2.8, so a 6 px stroke
     * becomes 16.8 px. It is 0.5 before the view has a size.
     */
    private void drawOverlay(Bitmap bitmap, int screenW, int screenH, boolean forScreen) {
        float scale = 0.5f;
        if (screenW > 0 && screenH > 0) {
            int shortLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int screenLen = Math.min(screenW, screenH);
            scale = (float) shortLen / (float) screenLen;
        }

        int color = Color.WHITE;
        // The toggle is read in every edit mode, including those where initPhotoFrame never shows
        // it.
        MultiToggleButton photoFrameButton =
                (MultiToggleButton)mRootView.findViewById(R.id.btn_photo_frame);
        int selectedIndex = photoFrameButton.getSelectIndex();
        if (selectedIndex != PHOTO_FRAME_NONE) {
            if (selectedIndex == PHOTO_FRAME_BLACK) {
                color = Color.BLACK;
            }
            float strokeSize = getResources().getDimension(R.dimen.photo_frame_stroke_size) * scale;
            ScreenLayoutController.drawFrames(bitmap, mCol, mRow, color, strokeSize);
        }

        // The logo is drawn only when initLogoController created a controller, that is, when the
        // logo setting is on.
        if (mLogoController != null) {
            LogoController.drawLogo(mActivity, bitmap);
        }
    }

    /**
     * The longer screen side in pixels, used as the size limit for the bitmap LoadBitmapTask
     * loads.
     */
    private int getScreenImageSize() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Math.max(dm.heightPixels, dm.widthPixels);
    }

    private void cannotLoadImage() {
        CharSequence text = getString(R.string.cannot_load_image);
        Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The host decides how the fragment goes away.
     */
    private void done() {
        if (mListener != null) {
            mListener.onFragmentFinished(this);
        }
    }

    /**
     * The button becomes delete only when the host accepted the save.
     */
    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (saveToGallery()) {
                initSaveButton(false);
            }
        }
    };

    /**
     * Only a saved image can be deleted. On success a toast is shown and the fragment closes; on
     * failure nothing changes.
     */
    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSaveUri != null) {
                if (Storage.deleteImageWithResult(mActivity.getContentResolver(),
                        mSaveUri)) {
                    CharSequence text = getString(R.string.deleted);
                    Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
                    toast.show();
                    done();
                }
            }
        }
    };

    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) { }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) { }

        // A mostly horizontal fling acts as back. For instance, dx 300 and dy 40 with vx 2000 and
        // vy 500 qualify, while a vertical fling does nothing.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e1 == null) return false;
            boolean goback = false;
            float deltaX = Math.abs(e1.getX() - e2.getX());
            float deltaY = Math.abs(e1.getY() - e2.getY());
            if (Math.abs(velocityX) > Math.abs(velocityY) && deltaX > deltaY) {
                onBackPressed();
                goback = true;
            }

            return goback;
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The field initializers run on the main thread when the task is constructed, so the screen
     * size and context are captured before doInBackground starts. This mOriginalBounds hides the
     * fragment's field of the same name.
     */
    private class LoadBitmapTask extends AsyncTask<Uri, Void, Bitmap> {
        int mBitmapSize = getScreenImageSize();
        Context mContext = mActivity;
        Rect mOriginalBounds = new Rect();
        int mOrientation = 0;

        public LoadBitmapTask() {
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Uri uri = params[0];
            // The bitmap is loaded no larger than mBitmapSize and then turned by the metadata
            // rotation with a Matrix. The angle is still reported, so it reaches the host on save.
            Bitmap bitmap = ImageLoader.loadConstrainedBitmap(uri, mContext, mBitmapSize, mOriginalBounds, false);
            mOrientation = ImageLoader.getMetadataRotation(mContext, uri);
            if (mOrientation != 0 && bitmap != null) {
                Matrix m = new Matrix();
                m.preRotate(mOrientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A task cancelled by a newer load or by onDestroy delivers nothing.
            if (!isCancelled()) {
                doneLoadBitmap(result, new RectF(mOriginalBounds), mOrientation);
            }
        }
    }
}
