/*
 * Runs the filter submenu. It wires the filter strip, the filter-strength seek bar and the
 * skin-smoothing seek bar to a PreviewController, and it saves choices through AppSettings and
 * CameraSettings. The constructor finds the views and builds the menu items; initialize is then
 * called with preferences to restore the saved filter and favorite selection. Several save steps
 * are skipped while mPreferences is null. Selection changes arrive in onMenuChanged, which pushes
 * the filter id and its saved strength to the preview, updates the seek bar and notifies
 * listeners. Both seek bars share one change listener that routes by view id.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.camera.CameraSettings;
import com.android.camera.ComboPreferences;
import com.android.jcam.AppSettings;
import com.android.jcam.gl.GLPreviewRenderer;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class FilterController extends SubMenuController implements SubMenuListener.OnSubMenuListener {

    public static final float FILTER_SEEKBAR_DEFAULT_ALPHA = 1.0f;
    public static final float FILTER_VALUE_TEXT_ALPHA = 0.0f;

    private static final String TAG = "FilterController";

    private SubMenuContainer mFilterContainer;
    private TextView mFilterValueText;
    private SeekBar mSeekBarFilter;

    private TextView mSkinSmoothingValueText;
    private SeekBar mSeekBarSkinSmoothing;

    /**
     * Filter items from FilterMenu; null until buildItems runs, and replaced whenever the
     * favorites are rebuilt.
     */
    private FilterMenu.FilterMenuItem[] MENU_ITEMS = null;

    private PreviewController mPreviewController;
    private SubMenuListener.OnFilterChangedListener mListener;
    /**
     * Ids of filters still marked new. It is null unless at least one new item is shown, so code
     * that reads it checks for null first.
     */
    private ArrayList<Integer> mNewFilters;
    private AlphaAnimation mSeekBarAni, mTextAni;
    private ComboPreferences mPreferences;
    private SubMenuListener.OnTakePictureListener mTakePictureListener;

    /**
     * Parallel to LOMO_PARAM_TABLE and indexed by the lomo index given to setLomo; both tables
     * hold five entries.
     */
    private static final GLPreviewRenderer.LomoType[] LOMO_TYPE_TABLE =
        {GLPreviewRenderer.LomoType.NONE, GLPreviewRenderer.LomoType.CIRCLE,
            GLPreviewRenderer.LomoType.CIRCLE, GLPreviewRenderer.LomoType.RECTANGLE,
            GLPreviewRenderer.LomoType.RECTANGLE};
    private static final int[] LOMO_PARAM_TABLE = {0, 0xFF000000, 0xFF382006, 0x0A, 0x1E};

    public static int getLomoDefault() {
        return 0;
    }

    public FilterController(Activity activity, View rootView, PreviewController previewController) {
        super(activity, rootView);
        mPreviewController = previewController;
        initUI();
    }

    public void setFilterChangedListener(SubMenuListener.OnFilterChangedListener listener) {
        mListener = listener;
    }

    public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener onTakePictureListener) {
        mTakePictureListener = onTakePictureListener;
    }

    private void initUI() {
        mFilterValueText = (TextView) mActivity.findViewById(R.id.filter_value_text);
        // The value label starts fully transparent and is only made visible while a seek bar is
        // used.
        mFilterValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);
        mSeekBarFilter = (SeekBar) mActivity.findViewById(R.id.seekbar_filter);
        mSeekBarFilter.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mSeekBarFilter.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);

        if (mFilterContainer == null) {
            mFilterContainer = (SubMenuContainer) mActivity.findViewById(R.id.filter_container);
            mFilterContainer.setOnSubMenuChangedListener(this);
            mFilterContainer.setImageMenuLayout(R.layout.image_menu_filter);
            buildItems();
        }

        // Skin Smoothing Seek Bar
        mSkinSmoothingValueText = (TextView) mActivity.findViewById(R.id.skinsmoothing_value);
        mSkinSmoothingValueText.setAlpha(FILTER_VALUE_TEXT_ALPHA);
        mSeekBarSkinSmoothing = (SeekBar) mActivity.findViewById(R.id.seekbar_skinsmoothing);
        mSeekBarSkinSmoothing.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
        // Skin smoothing is kept as a fraction; with max 100, a progress of 35 means 0.35.
        mSeekBarSkinSmoothing.setMax(100);
        mSeekBarSkinSmoothing.setProgress(0);
        mSeekBarSkinSmoothing.setOnSeekBarChangeListener(mSeekBarChangeListener);

        // The filter button and the submenu's close button are handed over as the show and close
        // triggers.
        setShowMenuTrigger(mActivity.findViewById(R.id.btn_filter), getSubMenuLayout()
                .findViewById(R.id.btn_submenu_close));
    }

    /**
     * Restores the selection. Without preferences it keeps the current selection id; otherwise it
     * reads the saved filter id. An id that no longer matches any item falls back to id 0. Menu
     * items are rebuilt first if the saved favorite list differs from the one shown.
     */
    public void initialize(ComboPreferences preferences) {
        mPreferences = preferences;

        if (mFilterContainer != null) {
            ArrayList<Integer> favorites = mFilterContainer.getFavorites();
            if (!FavoriteManager.equal(mActivity, favorites)) {
                Log.d(TAG, "refresh favorite items");
                buildItems();
            }
        }

        int filterId =
                mPreferences == null ? getSelectedId() : AppSettings.readFilter(mActivity);
        ImageMenuItem toBeSelected = getItemById(getItems(), filterId);

        if (toBeSelected == null) {
            toBeSelected = getItemById(getItems(), 0);
        }

        boolean favoriteSelected =
                mPreferences == null ? false : AppSettings.readFavoriteSelected(mActivity);
        View view = mFilterContainer.selectItem(toBeSelected, favoriteSelected);
        scrollTo(mFilterContainer, view);
    }

    /**
     * Builds items, then favorites, then the new-item badges. The favorite listener is attached
     * before buildFavorites so that later favorite changes reach it.
     */
    private void buildItems() {
        MENU_ITEMS = FilterMenu.getItems();
        mFilterContainer.buildItems(MENU_ITEMS);
        mFilterContainer.setFavoriteChangeListener(mFavoriteChangeListener);
        mFilterContainer.buildFavorites(FavoriteManager.getFavoriteList(mActivity));

        mNewFilters = AppSettings.readNewFilters(mActivity);
        // An empty saved list is treated the same as none.
        if (mNewFilters == null || mNewFilters.isEmpty()) {
            mNewFilters = null;
        } else {
            int count = mFilterContainer.buildNewItems(mNewFilters);
            if (count > 0) {
                mRootView.findViewById(R.id.indi_new_filter_in_menu).setVisibility(View.VISIBLE);
            } else {
                // None of the saved new ids matched a shown item, so the stale list is cleared
                // from storage.
                AppSettings.writeNewFilters(mActivity, null);
                mNewFilters = null;
            }
        }
    }

    public String getFilterValueText() {
        return mFilterValueText.getText().toString();
    }

    public void showBeautySeekBar(boolean show) {
        View container = mRootView.findViewById(R.id.container_skinsmoothing);
        if (show) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }

            if (mSkinSmoothingValueText != null) {
                mSkinSmoothingValueText.setVisibility(View.VISIBLE);
            }
        } else {
            if (container != null) {
                container.setVisibility(View.GONE);
            }

            if (mSkinSmoothingValueText != null) {
                mSkinSmoothingValueText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps a 0..1 value to progress with truncation, e.g. 0.356 becomes 35. SeekBar.setProgress
     * reports a changed value to the shared listener, which applies it to the preview.
     */
    public void setBeautyValue(float skinvalue) {
        int max = mSeekBarSkinSmoothing.getMax();
        mSeekBarSkinSmoothing.setProgress((int) (max * skinvalue));
    }

    /**
     * Selects the given filter as a non-favorite entry. It does nothing without a preview
     * controller, in multi-filter mode, or for an unknown id.
     */
    public void forceChangeFilter(int filterId) {
        if (mPreviewController == null) {
            return;
        }
        if (mPreviewController.isMultiFilter()) {
            return;
        }

        ImageMenuItem itemToBeChanged = getItemById(getItems(), filterId);
        if (itemToBeChanged != null) {
            View v = mFilterContainer.selectItem(itemToBeChanged, false);
            scrollTo(mFilterContainer, v);
        }
    }

    /**
     * The two animations are created once and shared by both seek bars; reset restarts their
     * timing on each call. The seek bar animation runs from alpha 1 to 1, so the bar stays
     * visible. The label is set to full alpha and then fades to 0 over 300 ms after a 1 s delay,
     * and fillAfter keeps it hidden.
     */
    public void startFilterValueAnimation(View seekbar, View valuetext) {
        if (mSeekBarAni == null) {
            mSeekBarAni = new AlphaAnimation(FILTER_SEEKBAR_DEFAULT_ALPHA,
                    FILTER_SEEKBAR_DEFAULT_ALPHA);
            mSeekBarAni.setStartOffset(1000);
            mSeekBarAni.setDuration(300);
            mSeekBarAni.setFillAfter(true);
        }
        mSeekBarAni.reset();
        if (seekbar != null) {
            seekbar.clearAnimation();
            seekbar.startAnimation(mSeekBarAni);
        }

        if (mTextAni == null) {
            mTextAni = new AlphaAnimation(1.0F, 0.0f);
            mTextAni.setStartOffset(1000);
            mTextAni.setDuration(300);
            mTextAni.setFillAfter(true);
        }
        mTextAni.reset();
        if (valuetext != null) {
            valuetext.clearAnimation();
            valuetext.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
            valuetext.startAnimation(mTextAni);
        }
    }

    @Override
    protected View getSubMenuLayout() {
        return mActivity.findViewById(R.id.submenu_filter);
    }

    /**
     * Out-of-range indexes are ignored. The chosen index is saved only when preferences exist, but
     * it is always applied to the preview.
     */
    public void setLomo(int lomoIndex) {
        if (lomoIndex < 0 || lomoIndex >= LOMO_PARAM_TABLE.length) {
            return;
        }
        GLPreviewRenderer.LomoType lomoType = LOMO_TYPE_TABLE[lomoIndex];
        int param = LOMO_PARAM_TABLE[lomoIndex];

        if (mPreferences != null) {
            CameraSettings.writeLomo(mPreferences, lomoIndex);
        }
        mPreviewController.setPostLomo(lomoType, param);
    }

    public void setBlurPosition(int x, int y, int cx, int cy, float target_radius) {
        mPreviewController.setBlurCenter(x, y, cx, cy, target_radius);
    }

    @Override
    public boolean onFling(View gestureView, MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A swipe counts only if it covers at least 50 px horizontally. A leftward swipe (negative
        // velocity) selects the next item and a rightward swipe selects the previous one.
        boolean fling = Math.abs(e1.getX() - e2.getX()) >= 50;

        if (fling) {
            if (velocityX < 0) {
                View v = mFilterContainer.selectNext();
                mFilterContainer.scrollTo(v);
            } else if (velocityX > 0) {
                View v = mFilterContainer.selectPrevious();
                mFilterContainer.scrollTo(v);
            }
        }
        // A swipe of at least 50 px with zero horizontal velocity still returns true but changes
        // nothing.
        return fling;
    }

    public FilterMenu.FilterMenuItem getSelectedItem() {
        return (FilterMenu.FilterMenuItem) mFilterContainer.getSelectedItem();
    }

    public int getSelectedId() {
        ImageMenuItem item = mFilterContainer.getSelectedItem();
        // Returns -1 when nothing is selected.
        return item == null ? -1 : item.mId;
    }

    public String getSelectedFilterName() {
        ImageMenuItem item = mFilterContainer.getSelectedItem();
        // Returns the literal text "null" rather than a null reference when nothing is selected.
        return item == null ? "null" : item.getName(mActivity);
    }

    public ImageMenuItem getItem(int index) {
        // Bounds-checked lookup into the item array; it needs buildItems to have run.
        return (index < 0 || index >= MENU_ITEMS.length) ? null : MENU_ITEMS[index];
    }

    public int getItemIndexById(int id) {
        return getItemIndexById(getItems(), id);
    }

    public FilterMenu.FilterMenuItem[] getItems() {
        return MENU_ITEMS;
    }

    @Override
    public void onMenuChanged(ImageMenuView view, ImageMenuItem currentItem, boolean byUser) {
        if (currentItem != null) {
            // Tapping the already-selected item takes a picture instead of changing the filter.
            if (view.isSelected() && byUser) {
                if (mTakePictureListener != null) {
                    mTakePictureListener.onTakePicture();
                }
            } else {
                FilterMenu.FilterMenuItem item = (FilterMenu.FilterMenuItem) currentItem;
                int id = item.mId;
                // Only changes made by the user are saved, and only once preferences are set.
                if (mPreferences != null && byUser) {
                    AppSettings.writeFilter(mActivity, id);
                    AppSettings.writeFavoriteSelected(mActivity, mFilterContainer.isInFavoriteArea(view));
                }
                mPreviewController.setFilterId(id);

                // Id 0 has no strength setting, so no value is read and the seek bar is hidden
                // below.
                if (id != 0) {
                    float filterValue = AppSettings.readFilterValue(mActivity, id);
                    mPreviewController.setFilterValue(filterValue);
                    // The saved value is a 0..1 fraction: 0.7 with a max of 100 becomes progress
                    // 70 and the label "70 %". setProgress may first run the shared listener,
                    // which writes "70%"; this line then replaces it.
                    int filtervalueProgress = (int) (mSeekBarFilter.getMax() * filterValue);
                    mSeekBarFilter.setProgress(filtervalueProgress);
                    mFilterValueText.setText(filtervalueProgress + " %");
                }

                int visibility = id == 0 ? View.GONE : View.VISIBLE;
                if (mSeekBarFilter.getVisibility() != visibility) {
                    mSeekBarFilter.setVisibility(visibility);
                    mFilterValueText.setVisibility(visibility);
                }

                if (byUser && view.isNewItem()) {
                    view.setNewItemVisible(false);
                    if (mNewFilters != null) {
                        // Integer.valueOf makes this remove the id itself rather than the element
                        // at position id.
                        mNewFilters.remove(Integer.valueOf(id));
                        AppSettings.writeNewFilters(mActivity, mNewFilters);
                        // Once the last new filter has been seen, the new-filter indicator on the
                        // menu button is hidden.
                        if (mNewFilters.isEmpty()) {
                            View filterMenuIndicator = mRootView.findViewById(R.id.indi_new_filter_in_menu);
                            filterMenuIndicator.setVisibility(View.GONE);
                        }
                    }
                }

                if (mListener != null) {
                    mListener.onFilterChanged(item.mId, item.getName(mActivity), 0);
                }

            }
        }
    }

    public void updateFilterMenu() {
        mFilterContainer.updateAllMenuView();
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {
        FilterMenu.FilterMenuItem item = (FilterMenu.FilterMenuItem) view.getItem();
        view.changeOverlayView(true);
    }

    private ImageMenuView.OnFavoriteChangedListener mFavoriteChangeListener =
            new ImageMenuView.OnFavoriteChangedListener() {
                // A null view returns false and changes nothing. For any other view it returns
                // true, even when the view has no item.
                public boolean onFavoriteChanged(ImageMenuView menuView, boolean isFavorite,
                        boolean fromUser) {
                    if (menuView == null) {
                        return false;
                    } else {
                        ImageMenuItem item = menuView.getItem();
                        if (item != null) {
                            if (isFavorite) {
                                // A favorite added by the user gets its position from
                                // FavoriteManager, which also saves it; a favorite restored by
                                // code is appended after the current favorites.
                                int position = fromUser ? FavoriteManager.addFavorite(
                                        mActivity, item.mId) : mFilterContainer.getFavoriteCount();
                                mFilterContainer.addFavoriteItem(item, position);
                            } else {
                                // Removal is saved only when the user made it; the displayed item
                                // is removed in both cases.
                                if (fromUser) {
                                    FavoriteManager.removeFavoriteId(mActivity, item.mId);
                                }
                                mFilterContainer.removeFavoriteItem(item);
                            }

                        }
                        return true;
                    }
                }
            };

    public void drawFilterInfo(Bitmap bitmap) {
        drawFilterInfo(bitmap, false);
    }

    public void drawFilterInfo(Bitmap bitmap, boolean toggleInfoShow) {
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                    // Converts progress to a 0..1 fraction, e.g. 45 of 100 gives 0.45.
                    float filterValue = (float) progress / seekBar.getMax();
                    switch (seekBar.getId()) {
                        case R.id.seekbar_skinsmoothing:
                            startFilterValueAnimation(mSeekBarSkinSmoothing,
                                    mSkinSmoothingValueText);
                            mPreviewController.setSkinSmoothingAmount(filterValue);
                            // The skin label has a space before the percent sign and the filter
                            // label below has none.
                            mSkinSmoothingValueText.setText(progress + " %");
                            break;
                        case R.id.seekbar_filter:
                            startFilterValueAnimation(mSeekBarFilter, mFilterValueText);
                            mPreviewController.setFilterValue(filterValue);
                            mFilterValueText.setText(progress + "%");
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    switch (seekBar.getId()) {
                        case R.id.seekbar_skinsmoothing:
                            // Restores full alpha on the bar and its label while the user drags.
                            seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                            mSkinSmoothingValueText.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                            break;
                        case R.id.seekbar_filter:
                            seekBar.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                            mFilterValueText.setAlpha(FILTER_SEEKBAR_DEFAULT_ALPHA);
                            break;
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    switch (seekBar.getId()) {
                        case R.id.seekbar_skinsmoothing:
                            CameraSettings.writeBeautyValue(mPreferences, (float) seekBar.getProgress()
                                    / seekBar.getMax());
                            break;
                        case R.id.seekbar_filter:
                            // The strength is saved under the currently selected filter id, so
                            // each filter keeps its own value.
                            AppSettings.writeFilterValue(mActivity, getSelectedId(), (float) seekBar.getProgress()
                                    / seekBar.getMax());
                            break;
                    }

                }
            };
}
