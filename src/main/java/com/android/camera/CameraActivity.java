/*
 * Runs the camera screen: PhotoModule follows the activity lifecycle once the camera permission is
 * held, and at most one PhotoViewFragment is layered over it for a captured, picked or saved
 * picture. A capture is copied into mCapturedBitmap and then either shown in the photo view or
 * saved at once. saveToGallery later saves that copy or the reloaded source picture with the
 * fragment's overlay drawn on it, then updates the capture thumbnail. Permission results are
 * routed to callbacks registered per request code, and back and key events reach the photo view
 * before the module.
 */
package com.android.camera;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.jcam.AppSettings;
import com.android.jcam.ImageLoader;
import com.android.jcam.OnFragmentListener;
import com.android.jcam.PermissionManager;
import com.android.jcam.PhotoViewFragment;
import com.android.jcam.submenu.HashTagManager;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

/**
 * The camera screen. It hosts PhotoModule (and its PhotoUI) and, over it, the photo view that
 * shows a captured or picked picture; it saves pictures to the gallery for the photo view.
 * Its theme is an AppCompat one (the time stamp dialog is an AppCompatDialog); it is a plain
 * FragmentActivity so that its views use the activity's own resources.
 */
public class CameraActivity extends FragmentActivity implements OnFragmentListener,
        PermissionManager.SetPermissionListener, PhotoUI.OnPictureTakenListener {
    private static final String TAG = "CameraActivity";

    /**
     * Size limit when a picked picture is loaded again to be saved with its overlays.
     */
    private static final int SAVE_MAX_SIDE_LENGTH = 2048;

    /**
     * Created in onCreate and used by every lifecycle, back and save path, so nothing here may run
     * before onCreate.
     */
    private PhotoModule mModule;
    /**
     * The one photo view in the container, or null when none is shown; showPhotoView replaces it
     * and onFragmentFinished clears it.
     */
    private PhotoViewFragment mPhotoViewFragment;
    /**
     * Mutable copy of the last capture, kept while its photo view is open so that saveToGallery
     * with a null source can save it; cleared once it is saved directly or its fragment finishes.
     */
    private Bitmap mCapturedBitmap;
    /**
     * Lets the permission callback tell whether the activity is still resumed when the answer
     * arrives; if not, the next onResume resumes the module instead.
     */
    private boolean mResumed;
    /**
     * Set while a camera permission request is pending, so an onResume during that time does not
     * start a second request.
     */
    private boolean mRequestingPermission;
    /**
     * Request code to callback, filled through setOnRequestPermissionResultCallback; a second
     * registration for the same code replaces the first.
     */
    private final SparseArray<ActivityCompat.OnRequestPermissionsResultCallback> mPermissionCallbacks =
            new SparseArray<ActivityCompat.OnRequestPermissionsResultCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no root to hand to PhotoModule.
        setContentView(R.layout.activity_camera);

        View root = findViewById(R.id.camera_app_root);
        mModule = new PhotoModule(this, root);

        Intent intent = getIntent();
        // A view intent without data opens only the camera; with data, the picture opens in the
        // photo view in filter edit mode.
        if (PhotoViewFragment.VIEW_ACTION.equals(intent.getAction()) && intent.getData() != null) {
            // a picture picked from the gallery can be opened in the photo editor
            PhotoViewFragment fragment = PhotoViewFragment.newInstance(intent.getData(), false);
            // The edit mode goes into the fragment's arguments before showPhotoView adds it.
            fragment.getArguments().putInt(PhotoViewFragment.KEY_EDIT_MODE,
                    PhotoViewFragment.EDIT_MODE_FILTER);
            showPhotoView(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // With the permission held, the module resumes at once; otherwise a single request is
        // started and the module waits for its answer.
        if (PermissionManager.checkSelfPermission(this, PermissionManager.RequestPermission.CAMERA)) {
            mModule.onResume();
        } else if (!mRequestingPermission) {
            mRequestingPermission = true;
            PermissionManager manager = new PermissionManager(this,
                    PermissionManager.RequestPermission.CAMERA,
                    new PermissionManager.PermissionResultListener() {
                        @Override
                        public void onRequestPermissionResult(int code,
                                PermissionManager.RequestPermission permission, boolean granted) {
                            // Cleared first, whatever the answer, so a later onResume may ask
                            // again.
                            mRequestingPermission = false;
                            // Without the camera the screen cannot work, so a denial closes it.
                            if (!granted) {
                                finish();
                            } else if (mResumed) {
                                mModule.onResume();
                            }
                        }
                    });
            // The rationale text must be set before checkRequiredPermissions starts the request.
            manager.needRationaleMessage(R.string.permission_camera_rationale);
            manager.checkRequiredPermissions();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the module pauses, so a permission answer arriving while paused does not
        // resume the module.
        mResumed = false;
        mModule.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mModule.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setOnRequestPermissionResultCallback(int code,
            ActivityCompat.OnRequestPermissionsResultCallback callback) {
        mPermissionCallbacks.put(code, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results are matched to callbacks only by request code; a code with no registered
        // callback is ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityCompat.OnRequestPermissionsResultCallback callback =
                mPermissionCallbacks.get(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The photo editor (request 0 of the photo view) saved its picture as a new one: it is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 0 opens a picture, and its data uri must be set.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            showPhotoView(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // An open photo view takes the back press wholly; otherwise the module may consume it, and
        // only if it does not does the default finish the activity.
        if (mPhotoViewFragment != null) {
            mPhotoViewFragment.onBackPressed();
        } else if (!mModule.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mPhotoViewFragment != null && mPhotoViewFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // pictures

    /**
     * A captured picture is shown in the photo view, or, when the settings say not to, saved at
     * once and shown as the gallery thumbnail.
     */
    @Override
    public void onBitmapTaken(Bitmap bitmap, boolean isThumb, int orientation, int columns,
                              int rows) {
        // Stored as a mutable ARGB_8888 copy, independent of the bitmap passed in, so later saves
        // can draw on it.
        mCapturedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (AppSettings.readShowAfterCapture(this)) {
            // Columns times rows picks the mode: 2×2 gives 4, a multi-frame photo view; 1×1 gives
            // 1, a single picture.
            if (columns * rows > 1) {
                PhotoViewFragment fragment = PhotoViewFragment.newInstance(false,
                        PhotoViewFragment.EDIT_MODE_MULTIFRAME, columns, rows);
                showPhotoView(fragment);
                // showPhotoView commits asynchronously; running the transaction now attaches the
                // fragment before updateImage is called on it.
                getSupportFragmentManager().executePendingTransactions();
                fragment.updateImage(null, bitmap);
            } else {
                // The fragment gets its own copy, separate from mCapturedBitmap.
                showPhotoView(PhotoViewFragment.newInstance(
                        bitmap.copy(Bitmap.Config.ARGB_8888, true), false));
            }
        } else {
            // Saved at once with its thumbnail; the copy is dropped because no photo view will
            // save it later.
            Uri uri = saveBitmap(mCapturedBitmap);
            setLastCapture(uri, mCapturedBitmap);
            mCapturedBitmap = null;
        }
    }

    /**
     * Shows a saved picture of the gallery, with the button to delete it.
     */
    public void showPhotoView(Uri uri) {
        PhotoViewFragment fragment = PhotoViewFragment.newInstance(uri, true);
        // The picture already lies in the gallery, so its own uri is passed as both values.
        fragment.setSaveUri(uri, uri);
        showPhotoView(fragment);
    }

    private void showPhotoView(PhotoViewFragment fragment) {
        // The previous photo view is removed first, so the container never holds two.
        // commitAllowingStateLoss lets this run after state is saved, as from onActivityResult, at
        // the risk of the change being lost on restore.
        if (mPhotoViewFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mPhotoViewFragment)
                    .commitAllowingStateLoss();
        }
        mPhotoViewFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.photo_view_container, fragment, PhotoViewFragment.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Saves the picture of the photo view with its overlays (frame lines, logo): the captured
     * bitmap, or the source picture loaded again.
     */
    @Override
    public boolean saveToGallery(Uri srcUri, Uri saveUri, int rotation) {
        Bitmap bitmap = null;
        if (srcUri != null) {
            // The source is loaded again with SAVE_MAX_SIDE_LENGTH as its limit.
            bitmap = ImageLoader.loadConstrainedBitmap(srcUri, this, SAVE_MAX_SIDE_LENGTH, null,
                    false);
            // For rotation 90, preRotate turns the full-size bitmap a quarter turn, so a 2048×1536
            // picture comes out 1536×2048.
            if (bitmap != null && rotation != 0) {
                Matrix m = new Matrix();
                m.preRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, false);
            }
            if (bitmap != null) {
                // Copied to a mutable ARGB_8888 bitmap because drawOverlay draws into it and a
                // matrix-built bitmap is immutable.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else if (mCapturedBitmap != null) {
            // The capture is copied, so mCapturedBitmap stays without overlays and can be saved
            // again.
            bitmap = mCapturedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Uri uri = null;
        if (bitmap != null) {
            if (mPhotoViewFragment != null) {
                mPhotoViewFragment.drawOverlay(bitmap);
            }
            uri = saveBitmap(bitmap);
        }
        // The fragment is told the result even on failure, when the uri is null.
        if (mPhotoViewFragment != null) {
            mPhotoViewFragment.setSaveUri(uri);
        }
        if (uri != null) {
            setLastCapture(uri, bitmap);
        }
        return uri != null;
    }

    @Override
    public void onFragmentFinished(PhotoViewFragment fragment) {
        // The fragment is removed whatever it is, but state is cleared only if it is the current
        // one, so a stale fragment finishing leaves the shown one alone.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (fragment == mPhotoViewFragment) {
            mPhotoViewFragment = null;
            mCapturedBitmap = null;
        }
    }

    private Uri saveBitmap(Bitmap bitmap) {
        // A failed insert gives null, which is logged and returned; location columns are added
        // only to a saved picture and only when the module has a location.
        Uri uri = Storage.addImage(getContentResolver(), bitmap);
        Location location = mModule.getLocation();
        if (uri != null && location != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
            getContentResolver().update(uri, values, null, null);
        }
        Log.d(TAG, "saved " + uri);
        return uri;
    }

    private void setLastCapture(Uri uri, Bitmap bitmap) {
        PhotoUI ui = mModule.getUI();
        // The capture uri is set even when null, but a thumbnail is made only for a saved picture,
        // scaled and centre-cropped to a square THUMB_MAX_SIDE_LENGTH on each side.
        ui.setCaptureUri(uri);
        if (uri != null) {
            ui.setCaptureThumbnail(ThumbnailUtils.extractThumbnail(bitmap,
                    PhotoUI.THUMB_MAX_SIDE_LENGTH, PhotoUI.THUMB_MAX_SIDE_LENGTH));
        }
    }

    /**
     * The hashtag editor: the text typed becomes a new hashtag sticker in the default style.
     */
    public void showHashTagList() {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add)
                .setView(editText)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only text adds nothing.
                        String text = editText.getText().toString().trim();
                        if (text.isEmpty()) return;
                        ArrayList<HashTagManager.HashTag> list = AppSettings.readHashTagList(
                                CameraActivity.this);
                        // The new id is generated from the stored list before the tag is appended,
                        // then the whole list is written back and the UI refreshed.
                        list.add(new HashTagManager.HashTag(HashTagManager.generateHashTagId(list),
                                text, HashTagManager.HashtagStyle.getDefault(),
                                HashTagManager.HashTagPosition.getDefault()));
                        AppSettings.writeHashTagList(CameraActivity.this, list);
                        mModule.getUI().updateIfNeeded();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
