/*
 * Drives a screen-layout submenu with two tabbed lists: multi-capture grid layouts and
 * multi-filter layouts. A pick in either SubMenuContainer arrives in onMenuChanged, which stores
 * it as mCurrentItem, saves its index through AppSettings, pushes a grid or per-division filters
 * to PreviewController and notifies the layout listener. In multi-filter mode, a fling on the
 * preview cycles the filter of the touched division; getDivisionIndexByPoint maps the fling's
 * start point to that division. mIsMultiFilter tracks which tab is visible. Most getters read
 * mCurrentItem without a null check, so a selection must happen first. Call the constructor, then
 * initialize() to restore saved state.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.jcam.AppSettings;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.android.jcam.util.ScreenLayoutUtil;
import com.welsatia.s10cam.selfie.R;

import java.util.Arrays;

public class ScreenLayoutController extends SubMenuController implements SubMenuListener.OnSubMenuListener {
	
	private static final String TAG = "ScreenLayoutController";

	/**
	 * getMultiCaptureItems and getMultiFilterItems return these arrays, so a selected id can be
	 * turned back into the index that AppSettings stores.
	 */
	private static final ScreenLayoutMenu.ScreenLayoutItem[] MENU_MULTICAPTURE_ITEMS = ScreenLayoutMenu.MULTICAPTURE_ITEMS;
	private static final ScreenLayoutMenu.ScreenLayoutItem[] MENU_MULTIFILTER_ITEMS = ScreenLayoutMenu.MULTIFILTER_ITEMS;

	private SubMenuContainer mMultiCaptureContainer;
	private SubMenuContainer mMultiFilterContainer;
	private ImageView mMultiCaptureButton;
	private View mMultiCaptureTab;
	private View mMultiFilterTab;
	private ToggleButton mMultiCaptureAtOnceView;

	/**
	 * Tracks the visible tab and is saved with writeMultiFilterSelected; it is separate from
	 * mCurrentItem.mIsMultiFilter, and onMenuChanged updates the preview only when the two agree.
	 */
	private boolean mIsMultiFilter = false;
	private SubMenuListener.OnScreenLayoutListener mListener;
	private SubMenuListener.OnFilterChangedListener mFilterChangedListener;
	private SubMenuListener.OnTakePictureListener mTakePictureListener;
	private SubMenuListener.OnShowMessageBoxListener mShowMessageBoxListener;
	private PreviewController mPreviewController;

	private FilterController mFilterController;
	/**
	 * Filter id per division of the current multi-filter layout, loaded per layout id in
	 * onMenuChanged and indexed by the value getDivisionIndexByPoint returns.
	 */
	private int[] mDivisionFilterIds;

	/**
	 * Stays null until the first onMenuChanged call that is not a take-picture tap.
	 */
	private ScreenLayoutMenu.ScreenLayoutItem mCurrentItem;

	public ScreenLayoutController(Activity activity, View rootView, PreviewController previewController) {
		super(activity, rootView);
		mPreviewController = previewController;
		initUI();
	}

	public void setScreenLayoutListener(SubMenuListener.OnScreenLayoutListener listener) {
		mListener = listener;
	}

	public void setOnFilterChangedListener(SubMenuListener.OnFilterChangedListener listener) {
		mFilterChangedListener = listener;
	}

	public void setOnTakePictureListener(SubMenuListener.OnTakePictureListener listener) {
		mTakePictureListener = listener;
	}

	public void setOnShowMessageBoxListener(SubMenuListener.OnShowMessageBoxListener listener) {
		mShowMessageBoxListener = listener;
	}

	public void setFilterController(FilterController filterController) {
		mFilterController = filterController;
	}

	public void initialize() {
		mIsMultiFilter = AppSettings.readMultiFilterSelected(mActivity);
		if (mIsMultiFilter) {
			View selectedItem = mMultiFilterContainer.selectItem(AppSettings.readMultiFilter(mActivity));
			scrollTo(mMultiFilterContainer, selectedItem);
			mMultiCaptureContainer.setVisibility(View.INVISIBLE);
			mMultiFilterContainer.setVisibility(View.VISIBLE);
		} else {
			View selectedItem = mMultiCaptureContainer.selectItem(AppSettings.readMultiCapture(mActivity));
			scrollTo(mMultiCaptureContainer, selectedItem);
			mMultiCaptureContainer.setVisibility(View.VISIBLE);
			mMultiFilterContainer.setVisibility(View.INVISIBLE);
		}
		// initialize capture at once button
		boolean checked = AppSettings.readMultiCaptureAtOnce(mActivity);
		mMultiCaptureAtOnceView.setChecked(checked);
		updateTabButtons();
	}

	private void initUI() {

		// The null guards mean a repeated initUI call neither looks up views again nor rebuilds
		// items.
		if (mMultiCaptureContainer == null) {
			mMultiCaptureContainer = (SubMenuContainer) mActivity.findViewById(R.id.multicapture_container);
			mMultiCaptureContainer.setImageMenuLayout(R.layout.image_menu_multifilter);
			mMultiCaptureContainer.setOnSubMenuChangedListener(this);
			mMultiCaptureContainer.buildItems(MENU_MULTICAPTURE_ITEMS);
		}

		if (mMultiFilterContainer == null) {
			mMultiFilterContainer = (SubMenuContainer) mActivity.findViewById(R.id.multifilter_container);
			mMultiFilterContainer.setImageMenuLayout(R.layout.image_menu_multifilter);
			mMultiFilterContainer.setOnSubMenuChangedListener(this);
			mMultiFilterContainer.buildItems(MENU_MULTIFILTER_ITEMS);
		}

		if (mMultiCaptureButton == null) {
			mMultiCaptureButton = (ImageView) mActivity.findViewById(R.id.btn_multicapture);
			mMultiCaptureButton.setOnClickListener(mOnMenuClickListener);
		}
		
		if (mMultiCaptureTab == null) {
			mMultiCaptureTab = mRootView.findViewById(R.id.tab_multicapture);
			mMultiCaptureTab.setOnClickListener(mOnMenuClickListener);
		}
		
		if (mMultiFilterTab == null) {
			mMultiFilterTab = mRootView.findViewById(R.id.tab_multifilter);
			mMultiFilterTab.setOnClickListener(mOnMenuClickListener);
		}

		if (mMultiCaptureAtOnceView == null) {
			mMultiCaptureAtOnceView = (ToggleButton) mRootView.findViewById(R.id.multi_capture_at_once);
			mMultiCaptureAtOnceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mListener != null) {
						mListener.onMultiCaptureTypeChanged(isChecked);
					}
					AppSettings.writeMultiCaptureAtOnce(mActivity, isChecked);
					// Toggling while the "new" indicator is visible clears its saved flag, so it
					// is not shown on a later launch; the view itself stays visible here.
					View indiView = mRootView.findViewById(R.id.indi_new_multi_capture_at_once);
					if (indiView != null && indiView.getVisibility() == View.VISIBLE) {
						AppSettings.writeMultiAtOnceNewIndicator(mActivity, false);
					}
				}
			});
			
			View indiView = mRootView.findViewById(R.id.indi_new_multi_capture_at_once);
			if (AppSettings.readMultiAtOnceNewIndicator(mActivity)) {
				indiView.setVisibility(View.VISIBLE);
			}
		}

		// No show trigger is passed; the btn_multicapture case in mOnMenuClickListener opens the
		// menu instead.
		setShowMenuTrigger(null, getSubMenuLayout().findViewById(R.id.btn_submenu_close));
	}
	
	private View.OnClickListener mOnMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_multicapture:
				showSubMenu(true);
				break;
			// Switching tabs swaps container visibility, saves the tab and reselects that tab's
			// saved item, so the preview follows the newly visible list.
			case R.id.tab_multicapture:
				mMultiCaptureContainer.setVisibility(View.VISIBLE);
				mMultiFilterContainer.setVisibility(View.INVISIBLE);
				mIsMultiFilter = false;
				AppSettings.writeMultiFilterSelected(mActivity, mIsMultiFilter);
				View selectedItem = mMultiCaptureContainer.selectItem(AppSettings.readMultiCapture(mActivity));
				mMultiCaptureContainer.scrollTo(selectedItem);
				updateTabButtons();
				break;
			case R.id.tab_multifilter:
				mMultiCaptureContainer.setVisibility(View.INVISIBLE);
				mMultiFilterContainer.setVisibility(View.VISIBLE);
				mIsMultiFilter = true;
				AppSettings.writeMultiFilterSelected(mActivity, mIsMultiFilter);
				View selected = mMultiFilterContainer.selectItem(AppSettings.readMultiFilter(mActivity));
				mMultiFilterContainer.scrollTo(selected);
				updateTabButtons();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mFilterController != null && mCurrentItem.mIsMultiFilter) {
			FilterMenu.FilterMenuItem[] filterItems = mFilterController.getItems();
			int containerWidth = view.getWidth();
			int containerHeight = view.getHeight();
			int div = getDivisionIndexByPoint(containerWidth, containerHeight, e1.getX(), e1.getY());
			if (div >= 0) {
				int filterIdx = mFilterController.getItemIndexById(mDivisionFilterIds[div]);
				// Worked example with 5 filters: index 4 flung left becomes 5 and wraps to 0, and
				// index 0 flung right wraps to 4; a zero velocityX keeps the index but still
				// reapplies and saves it.
				if (velocityX < 0) {
					// fling to left
					++filterIdx;
					if (filterIdx >= filterItems.length) {
						filterIdx = 0;
					}
				} else if (velocityX > 0) {
					// fling to right
					--filterIdx;
					if (filterIdx < 0) {
						filterIdx = filterItems.length - 1;
					}
				}

				mDivisionFilterIds[div] = filterItems[filterIdx].mId;
				mPreviewController.changeMultiFilterAt(div, filterItems[filterIdx].mId);
				
				// write division filter to share pref
				int[] saveIds = Arrays.copyOfRange(mDivisionFilterIds, 0, (mCurrentItem.mRow * mCurrentItem.mCol));
				AppSettings.writeMultiFilterDivision(mActivity, mCurrentItem.mId, saveIds);
				
				// notify to listener
				if (mFilterChangedListener != null) {
					mFilterChangedListener.onFilterChanged(filterItems[filterIdx].mId, filterItems[filterIdx]
							.getName(mActivity), 0);
				}
			}
			return true;
		}
		return false;
	}

	public void showCaptureAtOnceButton(boolean visible) {
		View multi_capture_at_once_container = mRootView.findViewById(R.id.multi_capture_at_once_container);
		if (multi_capture_at_once_container != null) {
			if (visible) {
				// A true argument shows the container only for multi-capture layouts with at least
				// two cells; otherwise its visibility is left unchanged.
				if (!mCurrentItem.mIsMultiFilter && mCurrentItem.mCol * mCurrentItem.mRow > 1) {
					multi_capture_at_once_container.setVisibility(View.VISIBLE);
				}
			} else {
				multi_capture_at_once_container.setVisibility(View.GONE);
			}
		}
	}
	
	private void showMessageBoxIfNeeded() {
		// The saved countdown limits how often the box appears: starting from 3, three calls write
		// 2, 1 and 0 and each posts the box, and once it is 0 nothing is shown.
		int countdown = AppSettings.readShowMultiCaptureMessageCountDown(mActivity);
		if (countdown > 0) {
			--countdown;
		} else {
			// Never show again
			return;
		}
		if (countdown >= 0) {
			AppSettings.writeShowMultiCaptureMessageCountDown(mActivity, countdown);
			if (mShowMessageBoxListener != null) {
				// Posting runs the lookup in a later main-thread message, after the caller has
				// already made the capture-at-once button visible.
				Handler handler = new Handler(mActivity.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						View multiCaptureAtOnce = mRootView.findViewById(R.id.multi_capture_at_once);
						if (multiCaptureAtOnce != null) {
							int[] location = new int[2];
							multiCaptureAtOnce.getLocationInWindow(location);
							// location[1] is the button's top in window coordinates, so a root
							// height of 1920 and a top of 1600 give 320.
							int bottom = mRootView.getHeight() - location[1];
							mShowMessageBoxListener.showMessageBox(R.string.message_box_multi_capture_at_once, bottom);
						}
					}
				});
				
			
			}
		}
	}
	
	/**
	 * get division index by point. returns -1 if the point is outside every division
	 */
	public int getDivisionIndexByPoint(int displayWidth, int displayHeight, float x, float y) {
		// A square layout uses ratio 1 inside the display; any other layout uses the display's own
		// ratio, so the image rect covers the whole view before it is split into col by row
		// divisions.
		float imageRatio;
		if (mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1) {
			imageRatio = 1.0f;
		} else {
			imageRatio = (float)displayHeight / (float)displayWidth;
		}
		RectF displayRect = ScreenLayoutUtil.getRectfByRatio(displayWidth, displayHeight, imageRatio);
		RectF[] divRects = ScreenLayoutUtil.makeDivisionRectf(displayRect, mCurrentItem.mCol, mCurrentItem.mRow, false);
		for (int i = 0; i < divRects.length; ++i) {
			RectF div = divRects[i];
			// RectF.contains includes the left and top edges but excludes the right and bottom
			// ones, so a point on a shared edge goes to the right or lower division.
			if (div.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}
	
	public boolean isSupportedBlur() {
		// Returns false only for a multi-capture grid of two or more cells; a missing selection, a
		// multi-filter layout or a single cell all allow blur.
		if (mCurrentItem == null || mCurrentItem.mIsMultiFilter || mCurrentItem.mCol * mCurrentItem.mRow <= 1) {
			return true;
		}
		return false;
	}

	public boolean isSquareLayout() {
		return mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1;
	}

	public int getMultiCaptureRow() {
		// Multi-filter items report a 1x1 capture grid whatever their row and column, so
		// isMultiCapture is false for them.
		return mCurrentItem.mIsMultiFilter ? 1 : mCurrentItem.mRow;
	}

	public int getMultiCaptureCol() {
		return mCurrentItem.mIsMultiFilter ? 1 : mCurrentItem.mCol;
	}

	public boolean isMultiCapture() {
		return (getMultiCaptureRow() * getMultiCaptureCol()) > 1;
	}

	public boolean isMultiFilter() {
		return mCurrentItem.mIsMultiFilter;
	}

	/**
	 * Draws onto the given bitmap in place, so the bitmap must be mutable for the Canvas.
	 */
	public static void drawFrames(Bitmap bitmap, int col, int row, int frameColor, float frameWidth) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		// paint frame
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(frameWidth);

		Rect rect = new Rect(0, 0, width, height);
		Rect[] divided_rects = ScreenLayoutUtil.makeDivisionRect(rect, row, col, false);

		// The stroke is centred on the rect edge, so outer edges move inward by half the width to
		// keep it inside the bitmap. Each side then moves out one pixel so neighbouring frames
		// overlap. With width 5 and a bitmap 1080 wide, left 0 becomes (int)2.5=2 and then 1, an
		// inner left of 540 becomes 539, and right 1080 becomes 1077 and then 1078.
		float halfStroke = frameWidth / 2.0f;
		for (Rect r : divided_rects) {

			if (r.left == 0) {
				r.left += halfStroke;
			}
			--r.left;

			if (r.top == 0) {
				r.top += halfStroke;
			}
			--r.top;

			if (r.right == width) {
				r.right -= halfStroke;
			}
			++r.right;

			if (r.bottom == height) {
				r.bottom -= halfStroke;
			}
			++r.bottom;

			canvas.drawRect(r, paint);
		}
	}

	@Override
	protected View getSubMenuLayout() {
		return mActivity.findViewById(R.id.submenu_screenlayout);
	}

	private ImageMenuItem[] getMultiCaptureItems() {
		return MENU_MULTICAPTURE_ITEMS;
	}

	private ImageMenuItem[] getMultiFilterItems() {
		return MENU_MULTIFILTER_ITEMS;
	}

	@Override
	public void onMenuChanged(ImageMenuView v, ImageMenuItem menu, boolean screenTouch) {
		boolean multiFilter = false;
		if (menu != null) {
			// Tapping the already-selected item from a screen touch takes a picture and keeps the
			// current layout.
			if (v.isSelected() && screenTouch) {
				if (mTakePictureListener != null) {
					mTakePictureListener.onTakePicture();
				}
			} else {
				// The cast relies on both containers being built from ScreenLayoutItem arrays in
				// initUI.
				mCurrentItem = (ScreenLayoutMenu.ScreenLayoutItem) menu;
				
				boolean isSquare = mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1;
				mPreviewController.setScreenLayoutRatio(isSquare);

				if (mCurrentItem != null) {
					int id = mCurrentItem.mId;
					multiFilter = mCurrentItem.mIsMultiFilter;
					if (multiFilter) {
						int i = getItemIndexById(getMultiFilterItems(), id);
						mMultiCaptureButton.setImageResource(menu.mResId);
						AppSettings.writeMultiFilter(mActivity, i);
						
						// Loads the division filters saved for this layout id, falling back to the
						// menu's default set for it.
						mDivisionFilterIds = AppSettings.readMultiFilterDivision(mActivity, id,
								ScreenLayoutMenu.getDefaultMultiFilterSet(mCurrentItem));
						// A selection in the tab that is not visible is saved but not applied to
						// the preview.
						if (mIsMultiFilter) {
							mPreviewController.setMultiFilter(mCurrentItem.mCol, mCurrentItem.mRow, mDivisionFilterIds);
						}
					} else {
						int i = getItemIndexById(getMultiCaptureItems(), id);
						mMultiCaptureButton.setImageResource(menu.mResId);
						AppSettings.writeMultiCapture(mActivity, i);

						if (!mIsMultiFilter) {
							mPreviewController.setMultiFrame(mCurrentItem.mCol, mCurrentItem.mRow);
						}
					}
				}

				if (mListener != null) {
					// The listener gets 1.3333334f only for 4:3 layouts; every other ratio is
					// reported as 1.0f.
					mListener.onScreenLayoutChanged(mCurrentItem.mId, mCurrentItem.mCol, mCurrentItem.mRow,
							mCurrentItem.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_4to3 ? 1.3333334f : 1.0f,
							mCurrentItem.mIsMultiFilter, screenTouch);
				}
				
				// The capture-at-once button appears only for multi-capture grids of two or more
				// cells, and the hint box only when the choice came from a screen touch.
				if (!mCurrentItem.mIsMultiFilter && mCurrentItem.mCol * mCurrentItem.mRow > 1) {
					showCaptureAtOnceButton(true);
					if (screenTouch) {
						showMessageBoxIfNeeded();
					}
				} else {
					showCaptureAtOnceButton(false);
				}
			}
		}
	}
	
	public void updateTabButtons() {
		// Mirrors mIsMultiFilter onto the tabs' selected state; call it after changing that field.
		if (mIsMultiFilter) {
			mMultiCaptureTab.setSelected(false);
			mMultiFilterTab.setSelected(true);
		} else {
			mMultiCaptureTab.setSelected(true);
			mMultiFilterTab.setSelected(false);
		}
	}
	
	@Override
	public void onUpdateMenu(ImageMenuView v) {
		// nop
	}
}
