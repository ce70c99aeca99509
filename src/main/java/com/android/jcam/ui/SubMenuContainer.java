/*
 * Shows a horizontally scrolling row of image menu items and keeps one of them selected.
 * buildItems fills the inner LinearLayout with one view per item. addFavoriteItem and
 * removeFavoriteItem keep a second copy of each favorite at the front, followed by a shared
 * separator view, so the children run as favorites, then the separator, then the regular items,
 * with mFavoriteCount marking the boundary. Every selection path ends in selectChildView, which
 * records the item, notifies the sub menu listener and moves the selected flag. Favorite changes
 * from child views arrive through onFavoriteChanged, which animates a left-scroll button before
 * forwarding them to the outer listener.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.jcam.submenu.SubMenuListener;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class SubMenuContainer extends HorizontalScrollView implements ImageMenuView.OnFavoriteChangedListener {
    // 로그 제목
    private static final String TAG = "SubMenuContainer";

    /**
     * Items from the last buildItems call. selectItem(int) indexes into this array, so buildItems
     * must run first.
     */
    private ImageMenuItem[] mItems;
    /**
     * Sole child of the scroll view; it holds every menu view, the separator included.
     */
    private LinearLayout mContainerView;
    /**
     * Inflated once in the constructor and reused. It is inserted at index 0 when the first
     * favorite is added and removed once no favorite is left in front of it.
     */
    private ImageMenuView mSeperatorView;
    /**
     * Number of favorite views at the start of mContainerView. While it is above zero the
     * separator sits at this index and the regular items start one past it.
     */
    private int mFavoriteCount = 0;
    private ImageMenuItem mSelectedItem;
    private SubMenuListener.OnSubMenuListener mSubMenuListener;
    private ImageMenuView.OnFavoriteChangedListener mOnFavoriteChangeListener;
    private boolean mIsSelectionStyleAlpha = false;
    /**
     * Looked up from the root view on the first favorite the user sets, so it stays null until
     * then.
     */
    private View mLeftScrollView;
    Animation mFadeInAnim;
    Animation mFadeOutAnim;
    Animation mSlideLeftAnim;
    /**
     * Created on the constructing thread; it posts the delayed hiding of the left-scroll button.
     */
    Handler mHandler = new Handler();

    /**
     * Milliseconds the left-scroll button stays shown after it appears or is tapped.
     */
    private static final int BTN_SCROLL_LEFT_TIME_OUT = 3000;

    /**
     * Hides the left-scroll button, starting the fade-out animation before setting it GONE.
     */
    private Runnable mLeftScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mLeftScrollView.clearAnimation();
            mLeftScrollView.startAnimation(mFadeOutAnim);
            mLeftScrollView.setVisibility(GONE);
        }
    };

    /**
     * Shared by every menu view; a click selects that view and reports the change as user driven.
     */
    private ImageMenuView.OnMenuClickedListener mOnMenuClickedListener = new ImageMenuView.OnMenuClickedListener() {
        @Override
        public void onMenuClicked(ImageMenuView imageMenu, ImageMenuItem item) {
            selectChildView(imageMenu, true);
        }
    };

    public SubMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainerView = new LinearLayout(context);
        addView(mContainerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        // Inflated with the container as layout parent but not attached; it only joins the row
        // when a favorite is added.
        mSeperatorView = (ImageMenuView) LayoutInflater.from(getContext()).inflate(
                R.layout.menu_seperator_view, mContainerView, false);
    }

    public void setOnSubMenuChangedListener(SubMenuListener.OnSubMenuListener listener) {
        mSubMenuListener = listener;
    }

    /**
     * Children forward favorite changes to this container rather than to the given listener, so
     * onFavoriteChanged can run its animation first. Passing null detaches every existing child.
     * Views added later by addFavoriteItem get this container as listener regardless.
     */
    public void setFavoriteChangeListener(ImageMenuView.OnFavoriteChangedListener listener) {
        mOnFavoriteChangeListener = listener;
        int count = mContainerView.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageMenuView child = (ImageMenuView) mContainerView.getChildAt(i);
            child.setOnFavoriteChangeListener(mOnFavoriteChangeListener != null ? this : null);
        }
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }

    public ImageMenuItem getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public boolean onFavoriteChanged(ImageMenuView imageMenuView, boolean isFavorite, boolean isUser) {
        // Only a favorite set by the user shows the left-scroll button; any other change is only
        // forwarded.
        if (isFavorite && isUser) {
            // On first use, find the button and make a tap jump back to the start of the row and
            // restart the hide timer, then load the three animations once.
            if (mLeftScrollView == null) {
                mLeftScrollView = getRootView().findViewById(R.id.btn_filter_left_scroll);
                mLeftScrollView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubMenuContainer.this.setScrollX(0);
                        mHandler.removeCallbacks(mLeftScrollRunnable);
                        mHandler.postDelayed(mLeftScrollRunnable, BTN_SCROLL_LEFT_TIME_OUT);
                    }
                });

                mFadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mFadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                mSlideLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_end);
            }

            mLeftScrollView.setVisibility(VISIBLE);

            // Resetting both fades and clearing the old animation lets the fade-in restart even
            // while a previous one runs. The pending hide is replaced, so the button stays shown
            // 3000 ms from this change.
            mFadeInAnim.reset();
            mFadeOutAnim.reset();
            mLeftScrollView.clearAnimation();
            mLeftScrollView.startAnimation(mFadeInAnim);
            mHandler.removeCallbacks(mLeftScrollRunnable);
            mHandler.postDelayed(mLeftScrollRunnable, BTN_SCROLL_LEFT_TIME_OUT);
            // The view whose favorite changed slides to the left.
            imageMenuView.clearAnimation();
            imageMenuView.startAnimation(mSlideLeftAnim);
        }

        if (mOnFavoriteChangeListener != null) {
            mOnFavoriteChangeListener.onFavoriteChanged(imageMenuView, isFavorite, isUser);
        }
        // Always reports the change as handled.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The index must lie within mItems. The match is taken among regular items, not favorite
     * copies, and the selection is reported as not from the user.
     */
    public ImageMenuView selectItem(int index) {
        return selectItem(mItems[index]);
    }

    /**
     * An out-of-range index returns null without changing the selection.
     */
    public ImageMenuView selectItem(int index, boolean fromUser) {
        if (index >= 0 && index < mItems.length) {
            ImageMenuView selectedView = getChildViewByItem(mItems[index], false);
            return selectChildView(selectedView, fromUser);
        }
        return null;
    }

    public ImageMenuView selectItem(ImageMenuItem item) {
        return selectItem(item, false);
    }

    /**
     * Moves the selection one child forward, wrapping to the first child and stepping over the
     * separator. With two favorites the children are F0, F1, separator, I0, I1. From F1, index 2
     * is the separator, so I0 is chosen; from I1, index 5 wraps to F0. Returns null when no child
     * is selected.
     */
    public View selectNext() {
        ViewGroup container = mContainerView;
        View selectedView = null;
        int count = container.getChildCount();
        for (int i = 0; i < container.getChildCount(); i++) {
            View selected = container.getChildAt(i);
            if (selected.isSelected()) {
                int nextIndex = i + 1;
                nextIndex = (nextIndex < count) ? nextIndex : 0;
                selectedView = container.getChildAt(nextIndex);
                if (selectedView == mSeperatorView) {
                    selectedView = container.getChildAt(nextIndex + 1);
                }
                selectChildView((ImageMenuView) selectedView, true);
                break;
            }
        }

        return selectedView;
    }

    /**
     * Mirror of selectNext. With children F0, F1, separator, I0, I1: from I0, index 2 is the
     * separator, so F1 is chosen; from F0, index -1 wraps to I1 at count - 1.
     */
    public View selectPrevious() {
        ViewGroup container = mContainerView;
        View selectedView = null;
        int count = container.getChildCount();
        for (int i = 0; i < container.getChildCount(); i++) {
            View selected = container.getChildAt(i);
            if (selected.isSelected()) {
                int nextIndex = i - 1;
                nextIndex = (nextIndex >= 0) ? nextIndex : count - 1;
                selectedView = container.getChildAt(nextIndex);
                if (selectedView == mSeperatorView) {
                    selectedView = container.getChildAt(nextIndex - 1);
                }
                selectChildView((ImageMenuView) selectedView, true);
                break;
            }
        }

        return selectedView;
    }

    /**
     * With favoriteFirst true the search starts at index 0, so a favorite copy wins over the
     * regular view of the same item.
     */
    public ImageMenuView selectItem(ImageMenuItem item, boolean favoriteFirst) {
        if (item == null) {
            return null;
        }
        ImageMenuView selectedView = getChildViewByItem(item, favoriteFirst);
        return selectChildView(selectedView, false);
    }

    /**
     * The listener is told before the selected flags change, so while it runs the previous view
     * still shows as selected. Every other child, the separator included, is deselected, and the
     * overlay_capture child of the chosen view is selected too.
     */
    public ImageMenuView selectChildView(ImageMenuView selectedView, boolean fromUser) {
        if (selectedView == null) {
            return null;
        }

        ImageMenuItem item = selectedView.getItem();
        ViewGroup container = mContainerView;
        mSelectedItem = item;

        if (container != null) {
            if (mSubMenuListener != null) {
                mSubMenuListener.onMenuChanged(selectedView, item, fromUser);
            }

            int itemCount = container.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                ImageMenuView imageMenu = ((ImageMenuView) container.getChildAt(i));
                if (imageMenu != null && !imageMenu.equals(selectedView)) {
                    imageMenu.setSelected(false);
                }
            }

            selectedView.setSelected(true);
            View captureView = selectedView.findViewById(R.id.overlay_capture);
            if (captureView != null) {
                captureView.setSelected(true);
            }
        }

        return selectedView;
    }

    /**
     * Clears the selected flag on every child but leaves mSelectedItem as it was.
     */
    public void unselectAll() {
        int count = mContainerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mContainerView.getChildAt(i);
            if (childView.isSelected()) {
                childView.setSelected(false);
            }
        }
    }

    /**
     * Matches by item id. Unless favoriteFirst is set, the search skips the favorites and the
     * separator by starting at mFavoriteCount + 1; with three favorites it begins at index 4.
     * Returns null when no child matches.
     */
    private ImageMenuView getChildViewByItem(ImageMenuItem item, boolean favoriteFirst) {
        ViewGroup container = mContainerView;
        int startIndex = 0;
        if (!favoriteFirst && mFavoriteCount > 0) {
            startIndex = mFavoriteCount + 1;
        }
        for (int i = startIndex; i < container.getChildCount(); i++) {
            ImageMenuView imageMenuView = ((ImageMenuView) container.getChildAt(i));
            if (imageMenuView != null && imageMenuView.getItem() != null) {
                ImageMenuItem itemByView = imageMenuView.getItem();
                if (itemByView.mId == item.mId) {
                    return imageMenuView;
                }
            }
        }

        return null;
    }

    /**
     * Removes a favorite copy. Its width, plus the separator width when the last favorite goes, is
     * scrolled back so the regular items keep their place on screen.
     */
    public void removeFavoriteItem(ImageMenuItem item) {
        if (item == null) {
            return;
        }

        ViewGroup container = mContainerView;
        ImageMenuItem menuItem = null;
        int scrollMove = 0;
        boolean isSelected = false;

        View viewByItem = getChildViewByItem(item, true);
        if (viewByItem != null) {
            scrollMove = viewByItem.getWidth();
        }

        // Only the first mFavoriteCount children are searched, and at most one copy is removed.
        for (int i = 0; i < mFavoriteCount; i++) {
            ImageMenuView menuView = ((ImageMenuView) container.getChildAt(i));
            menuItem = menuView.getItem();
            if (menuItem != null && menuItem.mId == item.mId) {
                isSelected = menuView.isSelected();
                container.removeView(menuView);
                mFavoriteCount--;
                break;
            }
        }

        // Clears the favorite mark on the regular copy. If the removed favorite was selected, the
        // selection moves to the regular copy and is reported as not from the user.
        int startIndex = mFavoriteCount + 1;
        for (int i = startIndex; i < container.getChildCount(); i++) {
            ImageMenuView menuView = ((ImageMenuView) container.getChildAt(i));
            menuItem = menuView.getItem();
            if (menuItem != null && menuItem.mId == item.mId) {
                menuView.setFavoriteVisibility(false);
                if (isSelected) {
                    selectChildView(menuView, false);
                }
            }
        }

        // An empty favorite area leaves the separator at index 0; removing it and zeroing the
        // count restores the plain item row.
        View favoriteIndicator = container.getChildAt(0);
        if (favoriteIndicator == mSeperatorView) {
            container.removeView(mSeperatorView);
            mFavoriteCount = 0;
            scrollMove += mSeperatorView.getWidth();
        }
        // The negative amount scrolls left by the removed width.
        scrollBy(-scrollMove, 0);
    }

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    /**
     * Compares only against the favorite copies at the front, so a regular item view returns
     * false.
     */
    public boolean isInFavoriteArea(View view) {
        for (int i = 0; i < mFavoriteCount; i++) {
            View child = mContainerView.getChildAt(i);
            if (child.equals(view))
                return true;
        }

        return false;
    }

    /**
     * location is where the favorite copy goes among the favorites. A value above mFavoriteCount
     * is logged, but the insert is still attempted.
     */
    public void addFavoriteItem(ImageMenuItem item, int location) {
        if (location > mFavoriteCount) {
            Log.e(TAG, "addFavoriteItem(), index(" + location + ") is wrong");
        }

        // The regular view's width stands for the new copy's width. Scrolling right by it, plus
        // the separator width on the first favorite, keeps the visible items from shifting.
        int scrollMove = 0;
        View viewByItem = getChildViewByItem(item, false);
        if (viewByItem != null) {
            scrollMove = viewByItem.getWidth();
        }

        // The first favorite brings in the separator at index 0; a new view inserted at location 0
        // then pushes it to index 1.
        if (mFavoriteCount == 0) {
            mContainerView.addView(mSeperatorView, 0,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
            scrollMove += mSeperatorView.getWidth();
        }
        // Unlike views from buildItems, favorite copies get this container as their favorite
        // listener directly.
        ImageMenuView view = (ImageMenuView) inflateImageMenuView();
        view.setItem(item);
        view.setFavorite(true);
        view.setOnFavoriteChangeListener(this);
        view.setOnMenuClickedListener(mOnMenuClickedListener);

        if (mSubMenuListener != null) {
            mSubMenuListener.onUpdateMenu(view);
        }

        mContainerView.addView(view, location);
        mFavoriteCount++;
        scrollBy(scrollMove, 0);
    }

    /**
     * Ids of the favorite copies in display order, bounded by both the child count and
     * mFavoriteCount.
     */
    public ArrayList<Integer> getFavorites() {
        int count = 0;
        ArrayList<Integer> favoriteList = new ArrayList<Integer>();
        if (mContainerView != null) {
            while (count < mContainerView.getChildCount() && count < mFavoriteCount) {
                ImageMenuView menuView = ((ImageMenuView) mContainerView.getChildAt(count));
                ImageMenuItem menuItem = menuView.getItem();
                if (menuItem != null) {
                    favoriteList.add(Integer.valueOf(menuItem.mId));
                }
                count++;
            }
        }
        return favoriteList;
    }

    /**
     * Scanning from the last child finds the regular view of each id rather than a favorite copy
     * at the front, and marks only that one view.
     */
    public void buildFavorites(ArrayList<Integer> favoriteList) {
        if (favoriteList != null) {
            for (Integer id : favoriteList) {
                for (int i = mContainerView.getChildCount() - 1; i >= 0; i--) {
                    ImageMenuView imageMenuView = ((ImageMenuView) mContainerView.getChildAt(i));
                    ImageMenuItem itemByView = imageMenuView.getItem();
                    if (itemByView != null && itemByView.mId == id) {
                        imageMenuView.setFavorite(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks the views whose ids are listed as new and returns how many ids matched. The list is
     * changed in place: ids with no view are dropped.
     */
    public int buildNewItems(ArrayList<Integer> itemsList) {
        int newItems = 0;

        // Iterating over a copy lets ids be removed from itemsList inside the loop without a
        // ConcurrentModificationException.
        ArrayList<Integer> ids = new ArrayList<Integer>(itemsList);
        for (Integer id : ids) {
            boolean find = false;

            for (int i = mContainerView.getChildCount() - 1; i >= 0; i--) {
                ImageMenuView imageMenuView = ((ImageMenuView) mContainerView.getChildAt(i));
                ImageMenuItem itemByView = imageMenuView.getItem();
                if (itemByView != null && itemByView.mId == id) {
                    find = true;
                    newItems++;
                    imageMenuView.setNewItemVisible(true);
                    break;
                }
            }

            if (!find) {
                // id is an Integer, so this calls remove(Object) and drops that value, not the
                // element at that index.
                itemsList.remove(id);
            }
        }

        return newItems;
    }

    /**
     * Replaces every child, favorites and separator included, and resets mFavoriteCount. A null
     * items array leaves the row unchanged. The alpha selection style must be set beforehand to
     * apply to the new views.
     */
    public void buildItems(ImageMenuItem[] items) {
        ViewGroup container = mContainerView;
        if (container != null && items != null) {
            container.removeAllViews();
            mFavoriteCount = 0;
            for (int i = 0; i < items.length; i++) {
                ImageMenuItem item = items[i];
                ImageMenuView view = (ImageMenuView) inflateImageMenuView();
                if (mIsSelectionStyleAlpha) {
                    view.setSelectionStyleAlpha(mIsSelectionStyleAlpha);
                }
                view.setItem(item);
                view.setOnMenuClickedListener(mOnMenuClickedListener);
                container.addView(view);
            }

            mItems = items;
        }
    }

    public void addMenu(ImageMenuView view) {
        mContainerView.addView(view);
    }

    /**
     * Turns off selectable on every child, the separator included.
     */
    public void removeBackgroundSelected() {
        for (int i = 0; i < mContainerView.getChildCount(); i++) {
            ((ImageMenuView) mContainerView.getChildAt(i)).setSelectable(false);
        }
    }

    public void setSelectionStyleAlpha(boolean value) {
        mIsSelectionStyleAlpha = value;
    }

    /**
     * Centers a view that is not fully visible. A menu spanning 400 to 500 in a container 300 wide
     * scrolls to 450 - 150 = 300.
     */
    public void scrollTo(View menu) {
        if (menu != null) {
            if (!isViewVisible(menu)) {
                int pos = (menu.getRight() + menu.getLeft()) / 2;
                pos -= getWidth() / 2;
                setScrollX(pos);
            }
        }
    }

    /**
     * Layout inflated for every menu view. Change it before buildItems or addFavoriteItem for it
     * to take effect.
     */
    private int mImageMenuLayout = R.layout.image_menu_view;

    public void setImageMenuLayout(int layout) {
        mImageMenuLayout = layout;
    }

    /**
     * Inflating against mContainerView without attaching gives the view LinearLayout layout params
     * from its XML; callers add it themselves.
     */
    private View inflateImageMenuView() {
        return LayoutInflater.from(getContext()).inflate(mImageMenuLayout, mContainerView, false);
    }

    /**
     * Both comparisons are strict, so a view touching either edge of the visible area counts as
     * not visible.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        getDrawingRect(scrollBounds);

        float left = view.getX();
        float right = left + view.getWidth();
        return scrollBounds.left < left && scrollBounds.right > right;
    }

    /**
     * Asks the listener to refresh each menu view, skipping the separator.
     */
    public void updateAllMenuView() {
        final int childCount = mContainerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageMenuView child = (ImageMenuView) mContainerView.getChildAt(i);
            if (child != mSeperatorView && mSubMenuListener != null) {
                mSubMenuListener.onUpdateMenu(child);
            }
        }
    }
}
