/*
 * Loads the picture of the intent's uri, bounded in size and turned upright by its metadata
 * rotation, into an image view. Filtered views come from PreviewController: render passes it the
 * filter id and the original bitmap, and the result returns through onCapturedBitmap. Applied
 * representations are appended to mHistory, and its last entry is what backToMain and save render.
 * updateVersions copies the history into the list the versions panel reads, so that list changes
 * only when it is called.
 */
package com.android.gallery3d.filtershow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.camera.Storage;
import com.android.gallery3d.filtershow.category.CategoryPanel;
import com.android.gallery3d.filtershow.category.MainPanel;
import com.android.gallery3d.filtershow.filters.FilterRepresentation;
import com.android.jcam.ImageLoader;
import com.android.jcam.gl.GLFilterType;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.submenu.FilterMenu;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

/**
 * The photo editor: shows the picture of the intent with the GL filter of the chosen
 * representation, rendered offscreen by the camera's GL renderer, under the category bar
 * (MainPanel). Representations the category bar opens are previews; those picked in a category
 * panel are applied and kept as versions. Save stores the newest version as a new picture, whose
 * uri is the result.
 */
public class FilterShowActivity extends AppCompatActivity
        implements PreviewController.OnCaptureListener {

    public static final String KEY_EDIT_FILTER_MODE = "edit_filter_mode";
    public static final String KEY_EDIT_FILTER_DEFAULT_ID = "edit_filter_default_id";
    /**
     * The bound passed to ImageLoader.loadConstrainedBitmap; edits and the saved picture are all
     * rendered from that loaded bitmap, so they keep its bounded size.
     */
    private static final int MAX_SIDE_LENGTH = 2048;

    private ImageView mImageView;
    private PreviewController mPreviewController;
    private Bitmap mOriginalBitmap;
    /**
     * Only stored and returned here, through setCurrentPanel and getCurrentPanel; it starts on the
     * GL filters category.
     */
    private int mCurrentPanel = MainPanel.GLFILTERS;
    /**
     * Every applied representation in order, where the last one is the current edit; nothing here
     * removes entries, so each applying tap adds one.
     */
    private final ArrayList<FilterRepresentation> mHistory = new ArrayList<FilterRepresentation>();
    /**
     * Replaced by updateVersions rather than changed in place, so a list handed out earlier by
     * getVersions keeps its old contents.
     */
    private ArrayList<FilterRepresentation> mVersions = new ArrayList<FilterRepresentation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtershow_activity);
        mImageView = (ImageView) findViewById(R.id.filtershow_image);
        mPreviewController = new PreviewController(this);
        // Set up before the intent is read, because edit-filter mode below renders at once.
        mPreviewController.init((GLSurfaceView) findViewById(R.id.filtershow_gl), null);

        Uri uri = getIntent().getData();
        if (uri != null) {
            mOriginalBitmap = ImageLoader.loadConstrainedBitmap(uri, this, MAX_SIDE_LENGTH, null,
                    false);
            // A photo stored sideways is turned upright with the metadata angle; a rotation of 90
            // swaps the width and height of the new bitmap.
            int rotation = ImageLoader.getMetadataRotation(this, uri);
            if (mOriginalBitmap != null && rotation != 0) {
                Matrix m = new Matrix();
                m.preRotate(rotation);
                mOriginalBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0,
                        mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), m, false);
            }
        }
        // With no uri or a failed load the view gets null, and render and save then return without
        // doing anything.
        mImageView.setImageBitmap(mOriginalBitmap);

        if (getIntent().getBooleanExtra(KEY_EDIT_FILTER_MODE, false)) {
            int id = getIntent().getIntExtra(KEY_EDIT_FILTER_DEFAULT_ID, GLFilterType.ID_NONE);
            // Shown as a preview only: apply is false, so the default filter is not added to the
            // history and save would store the picture without it.
            showRepresentation(new FilterRepresentation(null, id), false);
        }

        MainPanel mainPanel = (MainPanel) getSupportFragmentManager()
                .findFragmentByTag(MainPanel.FRAGMENT_TAG);
        // A MainPanel is added only on first creation; after recreation the fragment manager
        // restores the one already looked up by tag.
        if (savedInstanceState == null) {
            mainPanel = new MainPanel();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_panel_container, mainPanel, MainPanel.FRAGMENT_TAG)
                    .commit();
        }
        mainPanel.setToggleVersionsPanelButton(
                (ImageButton) findViewById(R.id.filtershow_versions));
        findViewById(R.id.filtershow_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        // The GL view is resumed after the activity and paused before it, because GLSurfaceView
        // needs its host to forward both calls to run and stop its render thread.
        super.onResume();
        ((GLSurfaceView) findViewById(R.id.filtershow_gl)).onResume();
    }

    @Override
    protected void onPause() {
        ((GLSurfaceView) findViewById(R.id.filtershow_gl)).onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPreviewController.destroy();
        super.onDestroy();
    }

    public void setCurrentPanel(int currentPanel) {
        mCurrentPanel = currentPanel;
    }

    public int getCurrentPanel() {
        return mCurrentPanel;
    }

    public boolean isShowingImageStatePanel() {
        return false;
    }

    /**
     * "Beauty" is the skin smoothing filter; other names are the filter menu's.
     */
    public FilterRepresentation getGLFilterFromName(String name) {
        if ("Beauty".equals(name)) {
            return new FilterRepresentation(name, GLFilterType.ID_SKIN_SMOOTHING);
        }
        // Matches on the localized name, so the name must come from FilterMenuItem.getName; a name
        // that matches nothing gives ID_NONE.
        for (FilterMenu.FilterMenuItem item : FilterMenu.getItems()) {
            if (item.hasName() && item.getName(this).equals(name)) {
                return new FilterRepresentation(name, item.mId);
            }
        }
        return new FilterRepresentation(name, GLFilterType.ID_NONE);
    }

    /**
     * Shows the picture with the representation's filter; with apply it becomes the newest
     * version.
     */
    public void showRepresentation(FilterRepresentation representation, boolean apply) {
        if (apply) {
            // Appended before rendering, so that save and backToMain treat it as the newest
            // version.
            mHistory.add(representation);
        }
        render(representation.getFilterId());
    }

    private void render(int filterId) {
        if (mOriginalBitmap == null) return;
        mPreviewController.setFilterId(filterId);
        // The input is always the original bitmap, so each filter replaces the one before instead
        // of stacking on it.
        mPreviewController.captureBitmap(mOriginalBitmap, false, false, 0, this);
    }

    @Override
    public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumb) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * Renders the newest version of the original picture and stores it in the gallery as a new
     * picture, as the camera stores its pictures; its uri is the result.
     */
    private void save() {
        if (mOriginalBitmap == null) return;
        // Uses the same choice as backToMain: the last history entry, or no filter when nothing
        // was applied.
        mPreviewController.setFilterId(mHistory.isEmpty() ? GLFilterType.ID_NONE
                : mHistory.get(mHistory.size() - 1).getFilterId());
        mPreviewController.captureBitmap(mOriginalBitmap, false, false, 0,
                new PreviewController.OnCaptureListener() {
                    @Override
                    public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean isThumb) {
                        // Runs only once the render is done, so the activity finishes with the uri
                        // of the stored picture as its result.
                        Uri uri = Storage.addImage(getContentResolver(), bitmap);
                        setResult(RESULT_OK, new Intent().setData(uri));
                        finish();
                    }
                });
    }

    /**
     * Opens the panel of the representation in the category bar.
     */
    public void showEditor(String name, FilterRepresentation representation) {
        MainPanel mainPanel = (MainPanel) getSupportFragmentManager()
                .findFragmentByTag(MainPanel.FRAGMENT_TAG);
        if (mainPanel == null) return;
        // Holds only this representation, so its strip shows a single item.
        CategoryPanel panel = new CategoryPanel();
        panel.setRepresentation(representation);
        mainPanel.setEditorFragment(panel, name);
    }

    public void updateVersions() {
        // Copies the history, so later applies do not show in the versions panel until this runs
        // again.
        mVersions = new ArrayList<FilterRepresentation>(mHistory);
    }

    public ArrayList<FilterRepresentation> getVersions() {
        return mVersions;
    }

    /**
     * Leaves an editor: the picture goes back to the newest version.
     */
    public void backToMain() {
        // Drops any preview shown with apply false by rendering the last applied filter again.
        render(mHistory.isEmpty() ? GLFilterType.ID_NONE
                : mHistory.get(mHistory.size() - 1).getFilterId());
    }
}
