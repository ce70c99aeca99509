/*
 * Runs the editor's category bar: a row of buttons plus a child container where it swaps category
 * list panels and editor fragments. Each button click goes through showPanel. For every id except
 * VERSIONS, that calls loadCategoryPanel, which closes any open "EditorPanel" and then either asks
 * the host FilterShowActivity to show an editor (GLBEAUTY, DRAW) or replaces the container with a
 * new CategoryPanel. It then moves the button highlight. mCurrentSelected is the shared state: it
 * stops a category from reloading itself and picks the slide direction by comparing indexes. The
 * host activity must be a FilterShowActivity, since every use casts without a check.
 */
package com.android.gallery3d.filtershow.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.gallery3d.filtershow.FilterShowActivity;
import com.android.gallery3d.filtershow.filters.FilterDrawRepresentation;
import com.android.gallery3d.filtershow.filters.FilterRepresentation;
import com.welsatia.s10cam.selfie.R;

public class MainPanel extends Fragment {
    public static final String FRAGMENT_TAG = "MainPanel";
    public static final String KEY_SHOW_CATEGORY_PANEL = "category_panel";
    private static final String LOGTAG = "MainPanel";

    /**
     * Panel ids, which are also the order used for slide direction. BORDERS is 1000, so switching
     * to it always slides right and leaving it always slides left.
     */
    public static final int GLBEAUTY = 0;
    public static final int GLFILTERS = 1;
    public static final int LOOKS = 2;
    public static final int CROPS = 3;
	public static final int GEOMETRY = 4;
    public static final int FILTERS = 5;
    public static final int DRAW = 6;
	public static final int VERSIONS = 7;
	public static final int BORDERS = 1000;

    private LinearLayout mMainView;
    private ImageButton glBeautyButton;
    private ImageButton glfiltersButton;
    private ImageButton looksButton;
    private ImageButton cropButton;
    private ImageButton geometryButton;
    private ImageButton filtersButton;
    private ImageButton drawButton;
    private ImageButton bordersButton;

    // Mutually exclusive selections.

    private int mCurrentSelected = -1;
    /**
     * Category to return to when the versions toggle is pressed again; -1 until the toggle first
     * opens VERSIONS.
     */
    private int mPreviousToggleVersions = -1;
    /**
     * Direction stored for setEditorFragment, which reads it when a fragment arrives under the
     * name "CategoryPanel".
     */
    private boolean mIsRightAnimation;

    /**
     * Highlights or clears the button for position. When selecting, it also records the position
     * in the activity, which is what getCurrentPanel returns when the view is rebuilt. -1 and
     * VERSIONS have no case, so they change no button.
     */
    private void selection(int position, boolean value) {
        if (value) {
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            activity.setCurrentPanel(position);
        }
        switch (position) {
            case GLBEAUTY: {
                glBeautyButton.setSelected(value);
                break;
            }
            case GLFILTERS: {
                glfiltersButton.setSelected(value);
                break;
            }
            case LOOKS: {
                looksButton.setSelected(value);
                break;
            }
            case CROPS: {
                cropButton.setSelected(value);
                break;
            }
			case GEOMETRY: {
                geometryButton.setSelected(value);
                break;
            }
            case FILTERS: {
                filtersButton.setSelected(value);
                break;
            }
            case DRAW: {
                drawButton.setSelected(value);
                break;
            }
			case BORDERS: {
                bordersButton.setSelected(value);
                break;
            }
        }
    }

    public MainPanel() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the inflated view from whatever parent still holds it when the fragment's view
        // is torn down.
        if (mMainView != null && (mMainView.getParent() != null)) {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            parent.removeView(mMainView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mMainView = (LinearLayout) inflater.inflate(R.layout.filtershow_main_panel, null,
                false);
		glBeautyButton = (ImageButton) mMainView.findViewById(R.id.glbeautyButton);
        glfiltersButton = (ImageButton) mMainView.findViewById(R.id.glfilterButton);
        looksButton = (ImageButton) mMainView.findViewById(R.id.fxButton);
        bordersButton = (ImageButton) mMainView.findViewById(R.id.borderButton);
        cropButton = (ImageButton) mMainView.findViewById(R.id.cropButton);
		geometryButton = (ImageButton) mMainView.findViewById(R.id.geometryButton);
        filtersButton = (ImageButton) mMainView.findViewById(R.id.colorsButton);
        drawButton = (ImageButton) mMainView.findViewById(R.id.drawButton);

		glBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(GLBEAUTY);
            }
        });

        glfiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(GLFILTERS);
            }
        });

        looksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(LOOKS);
            }
        });

		bordersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(BORDERS);
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(CROPS);
            }
        });

		geometryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(GEOMETRY);
            }
        });

        filtersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(FILTERS);
            }
        });

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(DRAW);
            }
        });

        // Restores the activity's panel state. Because mCurrentSelected starts at -1, the first
        // showPanel here loads the panel; ids outside showPanel's cases load nothing.
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        showImageStatePanel(activity.isShowingImageStatePanel());
        showPanel(activity.getCurrentPanel());

        Bundle args = getArguments();
        // The bottom panel is hidden only when arguments exist and the flag is false or absent.
        // With no arguments at all, it stays visible.
        if (args != null && !args.getBoolean(KEY_SHOW_CATEGORY_PANEL, false)) {
            // hide bottom panel
            View bottomPanel = mMainView.findViewById(R.id.bottom_panel);
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
        return mMainView;
    }

    /**
     * Example: from LOOKS (2) to CROPS (3) gives true (slide right); from DRAW (6) to LOOKS (2)
     * gives false. Equal indexes count as right.
     */
    private boolean isRightAnimation(int newPos) {
        if (newPos >= mCurrentSelected) {
            return true;
        }
        return false;
    }

    /**
     * Replaces whatever is in the container under the tag "CategoryPanel". commitAllowingStateLoss
     * lets this run after the activity has saved its state without throwing, at the cost of the
     * change not being restored.
     */
    private void setCategoryFragment(Fragment fragment, boolean isRightAnimation) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (isRightAnimation) {
            trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        trans.replace(R.id.category_panel_container, fragment, "CategoryPanel");
        trans.commitAllowingStateLoss();
    }

    /**
     * Editors other than "CategoryPanel" are added on top of the current content rather than
     * replacing it. Any earlier fragment with the same tag is removed in the same transaction, so
     * one fragment per name stays after the commit.
     */
    public void setEditorFragment(Fragment fragment, String name) {
        if ("CategoryPanel".equals(name)) {
            setCategoryFragment(fragment, mIsRightAnimation);
        } else {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            Fragment last = getChildFragmentManager().findFragmentByTag(name);
            if (last != null) {
                trans.remove(last);
            }
            trans.setCustomAnimations(R.anim.slide_in_up,  R.anim.slide_out_down);
            trans.add(R.id.category_panel_container, fragment, name).commit();
        }
    }

    /**
     * Returns true when a fragment with that tag existed and a removal was committed. The commit
     * runs asynchronously, so the fragment may still be attached when this returns.
     */
    public boolean removeEditorFragment(String name) {
        boolean res = false;
        Fragment last = getChildFragmentManager().findFragmentByTag(name);
        if (last != null) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.remove(last).commit();
            res = true;
        }
        return res;
    }

	/**
	 * Unlike loadCategoryPanel, this leaves any open editor fragment in place and does not update
	 * mIsRightAnimation.
	 */
	public void loadCategoryGLBeautyPanel() {
        if (mCurrentSelected != GLBEAUTY) {
            selection(mCurrentSelected, false);
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            FilterRepresentation rep = activity.getGLFilterFromName("Beauty");
            activity.showRepresentation(rep, false);
            activity.showEditor("CategoryPanel", rep);
            mCurrentSelected = GLBEAUTY;
            selection(mCurrentSelected, true);
        }
    }

    public void loadCategoryGLFiltersPanel() {
        if (mCurrentSelected != GLFILTERS) {
            boolean isRightAnimation = isRightAnimation(GLFILTERS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(GLFILTERS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = GLFILTERS;
            selection(mCurrentSelected, true);
        }
    }

    /**
     * force rebuilds the looks panel even when LOOKS is already selected.
     */
    public void loadCategoryLookPanel(boolean force) {
        if (force || (mCurrentSelected != LOOKS)) {
            boolean isRightAnimation = isRightAnimation(LOOKS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(LOOKS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = LOOKS;
            selection(mCurrentSelected, true);
        }
    }

	public void loadCategoryBorderPanel() {
        if (mCurrentSelected != BORDERS) {
            boolean isRightAnimation = isRightAnimation(BORDERS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(BORDERS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = BORDERS;
            selection(mCurrentSelected, true);
        }
    }

    public void loadCategoryCropPanel() {
        if (mCurrentSelected != CROPS) {
            boolean isRightAnimation = isRightAnimation(CROPS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(CROPS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = CROPS;
            selection(mCurrentSelected, true);
        }
    }
	
	public void loadCategoryGeometryPanel() {
        if (mCurrentSelected != GEOMETRY) {
            boolean isRightAnimation = isRightAnimation(GEOMETRY);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(GEOMETRY);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = GEOMETRY;
            selection(mCurrentSelected, true);
        }
    }

    public void loadCategoryFiltersPanel() {
        if (mCurrentSelected != FILTERS) {
            boolean isRightAnimation = isRightAnimation(FILTERS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(FILTERS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = FILTERS;
            selection(mCurrentSelected, true);
        }
    }

	/**
	 * The versions list is refreshed in the activity before the panel is built. VERSIONS has no
	 * button, so only the activity's current panel changes visibly.
	 */
	public void loadCategoryVersionsPanel() {
        if (mCurrentSelected != VERSIONS) {

            FilterShowActivity activity = (FilterShowActivity) getActivity();
            activity.updateVersions();

            boolean isRightAnimation = isRightAnimation(VERSIONS);
            selection(mCurrentSelected, false);

            CategoryPanel panel = new CategoryPanel();
            panel.setAdapter(VERSIONS);

            setCategoryFragment(panel, isRightAnimation);
            mCurrentSelected = VERSIONS;
            selection(mCurrentSelected, true);
        }
    }

	public void loadCategoryDrawPanel() {
        if (mCurrentSelected != DRAW) {
            // An open "EditorPanel" is closed and the activity returned to its main state before
            // the draw editor is requested.
            boolean removedEditor = removeEditorFragment("EditorPanel");
            if (removedEditor) {
                FilterShowActivity activity = (FilterShowActivity) getActivity();
                activity.backToMain();
            }
            selection(mCurrentSelected, false);
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            FilterRepresentation rep = new FilterDrawRepresentation();
            activity.showRepresentation(rep, false);
            activity.showEditor("CategoryPanel", rep);
            mCurrentSelected = DRAW;
            selection(mCurrentSelected, true);
        }
    }

    /**
     * Only way the button clicks change panels, apart from VERSIONS. Any open editor is closed
     * first, whatever the target.
     */
    public void loadCategoryPanel(int action) {
        if (mCurrentSelected != action) {
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            boolean removedEditor = removeEditorFragment("EditorPanel");
            if (removedEditor) {
                activity.backToMain();
            }
            // Cases run in source order of the ids, not the order written: default covers
            // GLFILTERS, LOOKS, CROPS, GEOMETRY, FILTERS, BORDERS and VERSIONS.
            switch (action) {
                case GLBEAUTY:
                    mIsRightAnimation = isRightAnimation(action);
                    FilterRepresentation rep = activity.getGLFilterFromName("Beauty");
                    activity.showRepresentation(rep, false);
                    activity.showEditor("CategoryPanel", rep);
                    break;
                default:
                    {
                        boolean isRightAnimation = isRightAnimation(action);

                        CategoryPanel panel = new CategoryPanel();
                        panel.setAdapter(action);

                        setCategoryFragment(panel, isRightAnimation);
                    }
                    break;
                case DRAW:
                    mIsRightAnimation = isRightAnimation(action);
                    FilterRepresentation rep2 = new FilterDrawRepresentation();
                    activity.showRepresentation(rep2, false);
                    activity.showEditor("CategoryPanel", rep2);
                    break;
            }
            // The old highlight is cleared only after the new content is requested, and
            // mCurrentSelected is still the old id, so isRightAnimation above compared against it.
            selection(mCurrentSelected, false);
            mCurrentSelected = action;
            selection(mCurrentSelected, true);
        }
    }

    /**
     * Ids with no case, including -1, are ignored.
     */
    public void showPanel(int id) {
        switch (id) {
            case GLBEAUTY:
                loadCategoryPanel(GLBEAUTY);
                break;
            case GLFILTERS:
                loadCategoryPanel(GLFILTERS);
                break;
            case LOOKS:
                loadCategoryPanel(LOOKS);
                break;
            case BORDERS:
                loadCategoryPanel(BORDERS);
                break;
            case VERSIONS:
                loadCategoryVersionsPanel();
                break;
            case CROPS:
                loadCategoryPanel(CROPS);
                break;
			case GEOMETRY:
                loadCategoryPanel(GEOMETRY);
                break;
            case FILTERS:
                loadCategoryPanel(FILTERS);
                break;
            case DRAW:
                loadCategoryPanel(DRAW);
                break;
        }
    }

    public void showImageStatePanel(boolean value) {
    }

    /**
     * Pressing the button while VERSIONS is shown returns to the stored category. If VERSIONS was
     * reached some other way and mPreviousToggleVersions is still -1, showPanel(-1) does nothing
     * and the panel stays.
     */
    public void setToggleVersionsPanelButton(ImageButton button) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentSelected == VERSIONS) {
                        showPanel(mPreviousToggleVersions);
                    } else {
                        mPreviousToggleVersions = mCurrentSelected;
                        showPanel(VERSIONS);
                    }
                }
            });
        }
    }
}
