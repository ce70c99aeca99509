/*
 * Base for sub-menu panels. A subclass names its panel view through getSubMenuLayout, and that
 * view's visibility is the only panel state. isVisible and onBackPressed read that visibility, and
 * showSubMenu changes it with an animation and notifies the visibility listener. The trigger
 * helpers wire one view to open the panel and another to close it, and the lookup helpers find an
 * item in an ImageMenuItem array by id.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.AnimationManager;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.SubMenuContainer;
import com.welsatia.s10cam.selfie.R;

abstract public class SubMenuController {

    /**
     * Returned by getItemIndexById when the array is null or no item has the id.
     */
    protected static final int INVALID_ID = -1;
    private static final String TAG = "SubMenuController";
    protected Activity mActivity;
    protected View mRootView;
    private SubMenuListener.OnSubMenuVisibilityChangedListener mListener;

    /**
     * Runs the show and hide animations for the panel.
     */
    AnimationManager mAnimationManager = new AnimationManager();

    public SubMenuController(Activity activity, View root) {
        mActivity = activity;
        mRootView = root;
    }

    public void setOnSubMenuListener(SubMenuListener.OnSubMenuVisibilityChangedListener listener) {
        mListener = listener;
    }

    /**
     * Looks both views up in the root view by id and skips an id that has no view, so a panel can
     * have a closing trigger without an opening one. Tapping the layout itself closes the panel.
     */
    public void setShowMenuTrigger(int sourceId, int layoutId)
    {
        View source = mRootView.findViewById(sourceId);
        if (source != null) {
            source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }

        View submenu = mRootView.findViewById(layoutId);
        if (submenu != null) {
            submenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    /**
     * Same wiring for views already in hand; a null view gets no listener.
     */
    public void setShowMenuTrigger(View sourceTrigger, View layout)
    {
        if (sourceTrigger != null) {
            sourceTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }

        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    public void hideCloseButton() {
        // Requires getSubMenuLayout to return a view. The close container is set to GONE so it
        // also gives up its space.
        View closeBtn = getSubMenuLayout().findViewById(R.id.submenu_close_container);
        if(closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the back press closed a visible panel, and false so the caller can handle
     * it some other way.
     */
    public boolean onBackPressed() {
        if(isVisible()) {
            showSubMenu(false);
            return true;
        }

        return false;
    }

    protected void showSubMenu(boolean show) {
        View layout = getSubMenuLayout();
        if (layout == null) {
            return;
        }

        // Visibility changes only when it differs from the request, so a repeated call does not
        // restart the animation. When hiding, the animation starts before the view goes INVISIBLE.
        if (show) {
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                mAnimationManager.startFilterMenuAnimation(layout, true);
            }
        } else {
            if (layout.getVisibility() == View.VISIBLE) {
                mAnimationManager.startFilterMenuAnimation(layout, false);
                layout.setVisibility(View.INVISIBLE);
            }
        }

        // The listener hears every call, including calls that changed nothing.
        if (mListener != null) {
            mListener.OnSubMenuVisibilityChanged(layout, show);
        }
    }

    protected void scrollTo(final SubMenuContainer container, final View view) {

        if(view == null || container == null) return;
        // Posting defers the scroll to a later turn of the UI thread instead of running it at
        // once, which gives a just-built view a chance to be laid out first.
        view.post(new Runnable() {
            @Override
            public void run() {
                container.scrollTo(view);
            }
        });
    }

    public boolean isVisible() {
        View layout = getSubMenuLayout();
        if(layout != null) {
            return layout.getVisibility() == View.VISIBLE;
        }

        return false;
    }

    protected abstract View getSubMenuLayout();

    public abstract boolean onFling(View v, MotionEvent start, MotionEvent stop, float velocityX,
            float velocityY);

    /**
     * Skips null entries and returns the first match; a null array or no match gives null.
     */
    public ImageMenuItem getItemById(ImageMenuItem[] items, int id) {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }

            if (items[i].mId == id) {
                return items[i];
            }
        }

        // not found
        return null;
    }

    /**
     * Index of the first non-null item with the id, as SnsController passes to
     * SnsManager.sortbySelectedIndex.
     */
    public int getItemIndexById(ImageMenuItem[] items, int id) {
        if (items == null) {
            return INVALID_ID;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }

            if (items[i].mId == id) {
                return i;
            }
        }

        // not found
        return INVALID_ID;
    }

    /**
     * Name of the first matching item, resolved through the activity; a null array or no match
     * gives null.
     */
    public String getItemNameById(ImageMenuItem[] items, int id) {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }

            if (items[i].mId == id) {
                return items[i].getName(mActivity);
            }
        }

        // not found
        return null;
    }
}
