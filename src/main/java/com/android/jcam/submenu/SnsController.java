/*
 * Fills the share panel with share targets and launches a share when one is tapped. The order
 * comes from the list that SnsManager saved, checked against SnsMenu.ITEMS. Only targets that
 * SnsManager reports available are shown: the first three or four go on fixed buttons, and the
 * rest go in a sub-menu container opened by a "more" button. A tap asks the OnShareIntentListener
 * to get ready and hand over the Uri to share, then starts the matching intent. It then has
 * SnsManager reorder the list around the chosen target and saves that order, which the buttons use
 * the next time they are built.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class SnsController extends SubMenuController implements
        SubMenuListener.OnSubMenuListener,
        ImageMenuView.OnMenuClickedListener {
    private static final String TAG = "SnsController";

    /**
     * Supplies readiness and the Uri to share; while it is null, every share tap except "more" is
     * dropped.
     */
    protected SubMenuListener.OnShareIntentListener mListener;
    public void setOnShareIntentListener(SubMenuListener.OnShareIntentListener l) {
        mListener = l;
    }

    private static final ImageMenuItem[] MENU_ITEMS = SnsMenu.ITEMS;
    private SubMenuContainer mSnsContainer;
    /**
     * Ordered list from getSnsListByPriority, holding every target rather than only the ones
     * shown; this is the list that is reordered and saved after a share.
     */
    private ImageMenuItem[] mItems = null;

    public SnsController(Activity activity, View rootView) {
        super(activity, rootView);
        initUI();
    }

    public void initialize() {

    }

    private void initUI() {
        // The container is looked up once and reused on later calls.
        if(mSnsContainer == null) {
            mSnsContainer = (SubMenuContainer) mRootView.findViewById(R.id.sns_container);
            mSnsContainer.setOnSubMenuChangedListener(this);
        }

        // Items are built before the close trigger is attached. Only a closing trigger is set; the
        // panel is opened by the "more" item in onMenuChanged.
        buildSnsItems();

        // init triggers
        setShowMenuTrigger(null, getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    /**
     * Returns null and changes nothing when the root view has no such button. Otherwise the button
     * shows the item and routes its clicks to onMenuClicked.
     */
    private ImageMenuView setItemToView(int viewId, ImageMenuItem item) {
        ImageMenuView view = (ImageMenuView) mRootView.findViewById(viewId);
        if (view == null) {
            return null;
        }

        view.setItem(item);
        view.setOnMenuClickedListener(this);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    private void buildSnsItems() {
        mItems = getSnsListByPriority();
        ArrayList<ImageMenuItem> listItems = new ArrayList<ImageMenuItem>();

        // only available item will be shown
        for (ImageMenuItem item : mItems) {
            if (SnsManager.isSnsAvailable(mActivity, item.mId)) {
                listItems.add(item);
            }
        }

        // With nothing available the method stops before buildItems, so the buttons and the
        // container keep whatever state they already had.
        if (listItems.isEmpty()) {
            return;
        }

        ImageMenuItem[] filterItems = new ImageMenuItem[listItems.size()];

        filterItems = listItems.toArray(filterItems);
        final int len = filterItems.length;

        if (len >= 1) {
            setItemToView(R.id.btn_share1, filterItems[0]);
        }
        if (len >= 2) {
            setItemToView(R.id.btn_share2, filterItems[1]);
        }
        if (len >= 3) {
            setItemToView(R.id.btn_share3, filterItems[2]);
        }

        ImageMenuItem[] subMenuItems = null;
        // Example: with six available targets, buttons 1 to 3 get targets 0 to 2, button 4 gets
        // the "more" item, and the container gets targets 3 to 5. With exactly four, button 4
        // takes the fourth target; in that case and with fewer targets, the container is built
        // from null.
        if (len == 4) {
            setItemToView(R.id.btn_share4, filterItems[3]);
        } else if (len > 4) {
            setItemToView(R.id.btn_share4, SnsMenu.getMoreItem());

            subMenuItems = new ImageMenuItem[len - 3];
            for (int i = 3; i < len; i++) {
                subMenuItems[i - 3] = filterItems[i];
            }
        }

        mSnsContainer.buildItems(subMenuItems);
    }

    /**
     * Maps the saved id order onto the MENU_ITEMS instances. A missing list, a list whose size
     * differs from MENU_ITEMS, or any id with no matching item resets the saved list to the
     * default order and returns a copy of MENU_ITEMS. The copy is shallow, so the array can be
     * reordered while the items stay shared.
     */
    private ImageMenuItem[] getSnsListByPriority() {
        ArrayList<Integer> idList = SnsManager.getSnsList(mActivity, MENU_ITEMS);
        if (idList == null || idList.size() != MENU_ITEMS.length) {
            SnsManager.setSnsList(mActivity, MENU_ITEMS);
            return MENU_ITEMS.clone();
        }

        ImageMenuItem[] items = new ImageMenuItem[idList.size()];

        for (int i = 0; i < idList.size(); i++) {
            int snsId = idList.get(i);

            boolean isFound = false;
            for (int j = 0; j < MENU_ITEMS.length; j++) {
                if (snsId == MENU_ITEMS[j].mId) {
                    isFound = true;
                    items[i] = MENU_ITEMS[j];
                    break;
                }
            }

            if (!isFound) {
                Log.e(TAG, "could not find the SNS item for sorting");
                // if not found, restore to default
                SnsManager.setSnsList(mActivity, MENU_ITEMS);
                return MENU_ITEMS.clone();
            }
        }

        return items;
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {

    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem item) {
        // Taps are passed to onMenuChanged flagged as user interaction.
        onMenuChanged(view, item, true);
    }

    @Override
    public void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean userInteraction) {
        Log.d(TAG, "onSubMenuChanged()");

        if (item == null) {
            return;
        }

        // The "more" item only opens the panel that lists the remaining targets.
        if (item.mId == SnsMenu.SNS_MORE) {
            showSubMenu(true);
            return;
        }

        // ready to share
        if (mListener == null || !mListener.onReadyToShare()) {
            Log.e(TAG, "failed to ready to share");
            return;
        }

        // get uri
        Uri shareUri = mListener.getShareUri();
        if (shareUri == null) {
            Log.e(TAG, "share uri is null");
            return;
        }

        Intent intent = SnsManager.getIntentById(mActivity, item.mId, shareUri);
        if(intent != null) {
            // The generic share target is wrapped in a system chooser titled with share_as_photo;
            // other targets get the intent exactly as SnsManager built it.
            if(item.mId == SnsMenu.SNS_SHARE) {
                intent = Intent.createChooser(intent, mActivity.getString(R.string.share_as_photo));
            }
            mActivity.startActivity(intent);

            // reorder the items by the selected one and save the order
            mItems = SnsManager.sortbySelectedIndex(mItems, getItemIndexById(mItems, item.mId));
            // The order is saved only after an intent was started; when SnsManager builds no
            // intent, the order stays unchanged. The buttons on screen keep their order until
            // buildSnsItems runs again, which in this class happens only during construction.
            SnsManager.setSnsList(mActivity, mItems);
        }
    }

    @Override
    public boolean onFling(View v, MotionEvent start, MotionEvent stop, float velocityX,
            float velocityY) {
        // Flings are not consumed by this panel.
        return false;
    }

    @Override
    protected View getSubMenuLayout() {
        // The panel that the base class shows, hides and checks for visibility.
        return mRootView.findViewById(R.id.submenu_sns);
    }

}
