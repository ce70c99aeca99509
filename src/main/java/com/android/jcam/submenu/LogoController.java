/*
 * Drives the logo submenu and stamps the chosen logo onto bitmaps. The constructor builds the menu
 * from LogoMenu.ITEMS, and initialize restores the stored selection. onMenuChanged stores each new
 * choice through AppSettings.writeLogoIndex and notifies the OnLogoChangedListener. The static
 * drawLogo and getLogoRect read the same stored index and place the logo in the bottom-right
 * corner, scaled to the bitmap.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.welsatia.s10cam.selfie.R;

public class LogoController extends SubMenuController implements SubMenuListener.OnSubMenuListener {

    private static final String TAG = "LogoController";

    /**
     * Reference size: the logo is drawn at its intrinsic size when the shorter bitmap side is 950
     * pixels, and scaled in proportion otherwise.
     */
    public static int LOGO_FRACTION_WIDTH = 950;
    public static float LOGO_MARGIN_RATIO = 0.02f;

    private static final ImageMenuItem[] MENU_ITEMS = LogoMenu.ITEMS;

    private SubMenuContainer mLogoContainer;
    protected SubMenuListener.OnLogoChangedListener mListener;
    private ImageMenuItem mSelectedItem;

    public void setLogoChangedListener(SubMenuListener.OnLogoChangedListener listener) {
        mListener = listener;
    }

    public LogoController(Activity activity, View rootView) {
        super(activity, rootView);

        initUI();
    }

    /**
     * The null check makes the container get found and filled only once. This also sets the
     * photo_logo view and the close button as the triggers that show the submenu.
     */
    private void initUI() {

        if (mLogoContainer == null) {
			mLogoContainer = (SubMenuContainer) mRootView.findViewById(R.id.logo_container);
			mLogoContainer.setImageMenuLayout(R.layout.image_menu_logo);
			mLogoContainer.setOnSubMenuChangedListener(this);
			mLogoContainer.setSelectionStyleAlpha(true);
			mLogoContainer.buildItems(MENU_ITEMS);

            setShowMenuTrigger(mRootView.findViewById(R.id.photo_logo), getSubMenuLayout().findViewById(R.id.btn_submenu_close));
        }
    }

    public void initialize() {

        // The stored index goes straight into MENU_ITEMS, so it must lie between 0 and 25.
        int readIndex = AppSettings.readLogoIndex(mActivity);

        View selected = mLogoContainer.selectItem(MENU_ITEMS[readIndex]);
        scrollTo(mLogoContainer, selected);
    }

    /**
     * Works only when the logo preference is on and returns null otherwise. For LOGO_NONE the
     * rectangle is still computed and returned, but nothing is drawn.
     */
    public static Rect drawLogo(Context context, Bitmap result) {

        Rect rect = null;

        if (AppSettings.getBoolean(context, "app_pref_settings_logo_key")) {
            int logoIndex = AppSettings.readLogoIndex(context);
            Drawable logo = context.getResources().getDrawable(MENU_ITEMS[logoIndex].mResId);
            rect = getLogoRect(result.getWidth(), result.getHeight(), logo.getIntrinsicWidth(), logo.getIntrinsicHeight());
            if (MENU_ITEMS[logoIndex].mId != LogoMenu.LOGO_NONE) {
                logo.setBounds(rect);
                Canvas canvas = new Canvas(result);
                logo.draw(canvas);
            }
        }
        return rect;
    }

    public static Rect getLogoRect(int width, int height, int logoWidth, int logoHeight) {
        return getLogoRect(new Rect(0, 0, width, height), logoWidth, logoHeight);
    }

    public static Rect getLogoRect(Rect bitmapBound, int logoWidth, int logoHeight) {
        // Example: a 1900x1000 bitmap and a 200x80 logo give scale 1000/950 ≈ 1.053, a size of
        // 210x84 and a margin of 38. The bound (1690, 916, 1900, 1000) then moves to (1652, 878,
        // 1862, 962).
        float scale = (float) Math.min(bitmapBound.width(), bitmapBound.height()) / LOGO_FRACTION_WIDTH;
        int margin = (int) (bitmapBound.width() * LOGO_MARGIN_RATIO);
        int w = (int)(logoWidth * scale);
        int h = (int)(logoHeight * scale);
        Rect bound = new Rect(bitmapBound.right - w, bitmapBound.bottom - h, bitmapBound.right, bitmapBound.bottom);
        bound.offset(-margin, -margin);
        return bound;
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_logo);
    }

    @Override
    public void onUpdateMenu(ImageMenuView menuView) {

    }

    @Override
    public void onMenuChanged(ImageMenuView menuView, ImageMenuItem item, boolean touchEvent) {

        if (item != null) {

            mSelectedItem = item;

            ImageView photoLogo = (ImageView) mRootView.findViewById(R.id.photo_logo);
            if (item.mId == LogoMenu.LOGO_NONE)
                photoLogo.setImageResource(item.mResId);
            else
                photoLogo.setImageDrawable(null);

            // The index is derived from the item id and is the same value that initialize and
            // drawLogo later read.
            AppSettings.writeLogoIndex(mActivity, getItemIndexById(MENU_ITEMS, item.mId));

            if (mListener != null)
                mListener.onLogoChanged(item.mResId);
        }
    }
}
