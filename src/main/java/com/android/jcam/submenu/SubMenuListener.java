/*
 * Groups nine callback interfaces as members of one interface, which makes each of them implicitly
 * public and static, so a class can implement just the ones it needs, addressing them as
 * SubMenuListener.OnFilterChangedListener and so on. None of them has a default method, so any
 * implementation must supply every method of the interface it picks.
 */
package com.android.jcam.submenu;

import android.net.Uri;
import android.view.View;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;

/**
 * The listener types the submenus use to report to their containers and to the camera screen.
 */
public interface SubMenuListener {

    interface OnSubMenuListener {
        void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean byUser);

        void onUpdateMenu(ImageMenuView view);
    }

    interface OnSubMenuVisibilityChangedListener {
        void OnSubMenuVisibilityChanged(View subMenu, boolean isVisible);
    }

    interface OnFilterChangedListener {
        void onFilterChanged(int id, String name, int filterId);
    }

    interface OnTakePictureListener {
        void onTakePicture();
    }

    interface OnLogoChangedListener {
        void onLogoChanged(int resId);
    }

    interface OnMaskChangedListener {
        void onMaskChanged(int id, int frameResId, int maskResId, boolean execute);
    }

    interface OnScreenLayoutListener {
        void onScreenLayoutChanged(int id, int cols, int rows, float ratio, boolean isMultiFilter,
                boolean needCapture);

        void onMultiCaptureTypeChanged(boolean isCaptureAtOnce);
    }

    interface OnShareIntentListener {
        boolean onReadyToShare();

        Uri getShareUri();
    }

    interface OnShowMessageBoxListener {
        void showMessageBox(int resId, int marginBottom);

        void hideMessageBox();
    }
}
