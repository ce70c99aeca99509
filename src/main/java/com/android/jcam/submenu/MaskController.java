/*
 * Drives the mask and hashtag submenu of the camera. Each tab has its own SubMenuContainer filled
 * from MaskMenu, and item taps come back through onMenuChanged, which pushes the chosen MaskItem
 * to the PreviewController, stores its id in AppSettings and notifies the listeners. The hashtag
 * items are built and the saved selection is restored only in initialize, which rebuilds the
 * hashtag list whenever the stored hashtag revision changes. "New" badges are tracked in two
 * persisted id lists, which are set to null once nothing in them is new. Face detection results
 * are handed straight to the preview controller.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.jcam.AppSettings;
import com.android.jcam.gl.GLFilterType;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.submenu.MaskMenu.HashTagItem;
import com.android.jcam.submenu.MaskMenu.MaskItem;
import com.android.jcam.submenu.SubMenuListener.OnMaskChangedListener;
import com.android.jcam.submenu.SubMenuListener.OnShowMessageBoxListener;
import com.android.jcam.submenu.SubMenuListener.OnSubMenuListener;
import com.android.jcam.submenu.SubMenuListener.OnTakePictureListener;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.jfilter.engine.FaceDetector;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class MaskController extends SubMenuController implements
		OnSubMenuListener, FaceDetector.Callback {
	private static final String TAG = "MaskController";

	private PreviewController mPreviewController;
	private OnMaskChangedListener mListener;
	private ImageView mMaskButton;
	private SubMenuContainer mHashtagContainer;
	private SubMenuContainer mMaskContainer;
	private MaskItem[] mMaskItems;
	private HashTagItem[] mHashtagItems;
	/**
	 * Hashtag revision the hashtag items were last built from; initialize and updateIfNeeded
	 * compare it with the stored value to decide on a rebuild.
	 */
	private long mHashTagRevision = 0;
	private ImageMenuItem mCurrentItem;
	private FilterController mFilterController;
	private View mMaskNoneButton;
	private View mHashtagTab;
	private View mMaskTab;
	/**
	 * Id of the applied mask; isMaskOn and getMaskId read it, and onMenuChanged changes it except
	 * when a tap only takes a picture.
	 */
	private int mCurrentMaskId = 0;
	private OnShowMessageBoxListener mShowMessageBoxListener;
	private OnTakePictureListener mTakePictureListener;
	/**
	 * Ids still shown with a new badge, kept in step with AppSettings; null rather than empty when
	 * nothing is new, so a null check tells whether any badge is left.
	 */
	private ArrayList<Integer> mNewHashTags;
	private ArrayList<Integer> mNewMasks;
	private AlertDialog mDialog;
	
	private View mHastagAddButton;
	/**
	 * Shared click handler for the none button, both tabs and the add-hashtag button, dispatched
	 * on view id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch(id) {
			case R.id.btn_mask_none:
				// A null root is fine here because the MASK_NONE id short-circuits the
				// root.isSelected() check in onMenuChanged.
				onMenuChanged(null, MaskMenu.getMaskNoneItem(), true);
				break;
			case R.id.tab_hashtag:
			case R.id.tab_mask:
				updateTabButtons(id);
				if(id == R.id.tab_hashtag)
					showMessageBoxIfNeeded();
				break;
			case R.id.btn_add_hashtag:
				if(mShowMessageBoxListener != null)
					mShowMessageBoxListener.hideMessageBox();
				if(mActivity instanceof CameraActivity)
					((CameraActivity) mActivity).showHashTagList();
				// Each tap on the add button while its indicator is shown uses up one count. With
				// a stored count of 3, the tap writes 2; with 0, the result -1 is not written and
				// the count stays 0. initUI shows the indicator only while the count is above 0.
				View indicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
				if(indicator != null && indicator.getVisibility() == View.VISIBLE) {
					int countdown = AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity);
					countdown--;
					if(countdown >= 0)
						AppSettings.writeHashtagSettingNewIndicatorCountDown(mActivity, countdown);
				}
				break;
			}
		}
	};
	
	public MaskController(Activity activity, View root, PreviewController previewController, FilterController filterController) {
		super(activity, root);

		mPreviewController = previewController;
		mFilterController = filterController;
		initUI();
	}
	
	public void setMaskChangedListener(OnMaskChangedListener listener) {
		mListener = listener;
	}
	
	public void setOnTakePictureListener(OnTakePictureListener listener) {
		mTakePictureListener = listener;
	}
	
	public void setOnShowMessageBoxListener(OnShowMessageBoxListener listener) {
		mShowMessageBoxListener = listener;
	}

	/**
	 * Only the constructor calls this; the null guards keep the containers and tabs from being
	 * looked up and wired again.
	 */
	private void initUI() {
		mMaskItems = MaskMenu.getMaskItems(mActivity);
		mHashTagRevision = AppSettings.readHashTagRevision(mActivity);
		if(mHashtagContainer == null) {
			mHashtagContainer = (SubMenuContainer) mActivity.findViewById(R.id.hashtag_container);
			mHashtagContainer.setImageMenuLayout(R.layout.image_menu_mask);
			mHashtagContainer.setOnSubMenuChangedListener(this);
		}
		if(mMaskContainer == null) {
			mMaskContainer = (SubMenuContainer) mActivity.findViewById(R.id.mask_container);
			mMaskContainer.setImageMenuLayout(R.layout.image_menu_mask);
			mMaskContainer.setOnSubMenuChangedListener(this);
			mMaskContainer.buildItems(mMaskItems);
			mNewMasks = AppSettings.readNewMasks(mActivity);
			if(mNewMasks != null && !mNewMasks.isEmpty()) {
				// buildNewItems returns how many stored ids matched an item. At 0 none of them
				// exist any more, so the stored list is cleared rather than left to show a badge
				// for nothing.
				int count = mMaskContainer.buildNewItems(mNewMasks); 
				if(count > 0) {
					showButtonNewIndicator(true);
				} else {
					AppSettings.writeNewMasks(mActivity, null);
					mNewMasks = null;
				}
			} else
				mNewMasks = null;
		}
		mMaskButton = (ImageView) mActivity.findViewById(R.id.btn_mask);
		mMaskNoneButton = mRootView.findViewById(R.id.btn_mask_none);
		mMaskNoneButton.setOnClickListener(mOnClickListener);
		if(mHashtagTab == null) {
			mHashtagTab = mRootView.findViewById(R.id.tab_hashtag);
			mHashtagTab.setOnClickListener(mOnClickListener);	
		}
		if(mMaskTab == null) {
			mMaskTab = mRootView.findViewById(R.id.tab_mask);
			mMaskTab.setOnClickListener(mOnClickListener);
		}
		mHastagAddButton = mRootView.findViewById(R.id.btn_add_hashtag);
		mHastagAddButton.setOnClickListener(mOnClickListener);
		View hashtagIndicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
		if(hashtagIndicator != null) {
			int countdown = AppSettings.readHashtagSettingNewIndicatorCountDown(mActivity);
			if(countdown > 0)
				hashtagIndicator.setVisibility(View.VISIBLE);
		}
		
		// Hands the mask button and the submenu's close button to the base class as the triggers
		// for this submenu.
		setShowMenuTrigger(mRootView.findViewById(R.id.btn_mask)
				, getSubMenuLayout().findViewById(R.id.btn_submenu_close)
				);
	}
	
	@Override
	protected View getSubMenuLayout() {
		return mRootView.findViewById(R.id.submenu_mask);
	}

	@Override
	public void onMenuChanged(ImageMenuView root, ImageMenuItem item, boolean execute) {
		if (item == null)
			return;

		// Tapping the already selected mask takes a picture
		if(item.mId != MaskMenu.MASK_NONE && root.isSelected() && execute) {
			if(mTakePictureListener != null)
				mTakePictureListener.onTakePicture();
		} else {
			// Example: tapping mask id 3 clears the hashtag container, and hashtag id 10005 clears
			// the mask container. Each time the container holding the tapped item is left alone,
			// so only one item stays selected across both tabs.
			mMaskNoneButton.setSelected(item.mId == MaskMenu.MASK_NONE);

			if(item.mId == MaskMenu.MASK_NONE) {
				mHashtagContainer.unselectAll();
				mMaskContainer.unselectAll();
			}
			if(item.mId < MaskMenu.HASHTAG_START_INDEX)
				mHashtagContainer.unselectAll();
			else
				mMaskContainer.unselectAll();
			
			// Every item that reaches this point is cast to MaskItem, so each container must
			// deliver MaskItem instances.
			MaskItem maskItem = (MaskItem) item;
			mPreviewController.changeMask(maskItem);
			AppSettings.writeMaskId(mActivity, item.mId);
			if (maskItem.mId == MaskMenu.MASK_NONE)
				mMaskButton.setImageResource(R.drawable.ic_mask_default);
			else
				mMaskButton.setImageResource(R.drawable.ic_mask_on);
			
			mCurrentMaskId = item.mId;
			mCurrentItem = item;
			
			// execute is passed on, so the listener can tell a user tap from a restore through
			// selectMaskNone, which passes false.
			if (mListener != null)
				mListener.onMaskChanged(maskItem.mId, maskItem.mFrameResId, maskItem.mMaskResId, execute);
			
			// For the two sunglass masks, the first explicit selection switches the filter to
			// ID_GEORGE once. The stored flag is then cleared, so later selections keep whatever
			// filter is set.
			if(execute && mFilterController != null) {
				if(mCurrentMaskId == MaskMenu.MASK_SUNGLASS_DREAMLOVER) {
					if(AppSettings.readMaskForceChangeDreamlover(mActivity)) {
						mFilterController.forceChangeFilter(GLFilterType.ID_GEORGE);
						AppSettings.writeMaskForceChangeDreamlover(mActivity, false);
					}
				} else if(mCurrentMaskId == MaskMenu.MASK_SUNGLASS_MISSKITTEN) {
					if(AppSettings.readMaskForceChangeMisskitten(mActivity)) {
						mFilterController.forceChangeFilter(GLFilterType.ID_GEORGE);
						AppSettings.writeMaskForceChangeMisskitten(mActivity, false);
					}
				}
			}
			
			// Only an explicit tap on an item still marked new consumes its new badge. The id is
			// removed from the persisted list, and once the list is empty the badge on the mask
			// button is hidden, unless the other list still holds new items, and the list dropped
			// to null so later taps skip this work.
			if(execute && root != null && root.isNewItem()) {
				root.setNewItemVisible(false);
				
				if(mNewHashTags != null && isHashtagId(mCurrentMaskId)) {
					mNewHashTags.remove(Integer.valueOf(mCurrentMaskId));
					AppSettings.writeNewHashtags(mActivity, mNewHashTags);
					if(mNewHashTags.isEmpty()) {
						showButtonNewIndicator(mNewMasks != null);
						mNewHashTags = null;
					}
				} else if(mNewMasks != null && isMaskId(mCurrentMaskId)) {
					mNewMasks.remove(Integer.valueOf(mCurrentMaskId));
					AppSettings.writeNewMasks(mActivity, mNewMasks);
					if(mNewMasks.isEmpty()) {
						showButtonNewIndicator(mNewHashTags != null);
						mNewMasks = null;
					}
				}
			}
		}
	}

	@Override
	public boolean onFling(View v, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onUpdateMenu(ImageMenuView root) {
	}
	
	public void initialize() {
		// Rebuilds the hashtag items only on the first call or after the stored revision has
		// changed. The saved selection is restored on every call.
		long hashTagRevision = AppSettings.readHashTagRevision(mActivity);
		boolean hashtagChanged = hashTagRevision != mHashTagRevision;
		boolean firstTime = mHashtagItems == null;
		if(firstTime || hashtagChanged) {
			mHashTagRevision = hashTagRevision;
			mHashtagItems = MaskMenu.getHashtagItem(mActivity);
			mHashtagContainer.buildItems(mHashtagItems);
			mNewHashTags = AppSettings.readNewHashtags(mActivity);
			if(mNewHashTags != null && !mNewHashTags.isEmpty()) {
				int count = mHashtagContainer.buildNewItems(mNewHashTags);
				if(count > 0) {
					showButtonNewIndicator(true);
				} else {
					AppSettings.writeNewHashtags(mActivity, null);
					// Unlike initUI, the badge is hidden here, because a rebuild may follow an
					// earlier state in which it was shown.
					showButtonNewIndicator(false);
					mNewHashTags = null;
				}
			} else
				mNewHashTags = null;
		}
		// A saved id whose item is missing from its container, so selectItem returns null, falls
		// back to no mask instead of leaving a stale selection.
		int mask = AppSettings.readMaskId(mActivity);
		View view;
		int selectTab = R.id.tab_mask;
		if(mask == MaskMenu.MASK_NONE)
			selectMaskNone();
		else if(isMaskId(mask)) {
			ImageMenuItem item = getItemById(mMaskItems, mask);
			view = mMaskContainer.selectItem(item);
			if (view != null)
				scrollTo(mMaskContainer, view);
			else
				selectMaskNone();
		} else if(isHashtagId(mask)) {
			selectTab = R.id.tab_hashtag;
			ImageMenuItem item = getItemById(mHashtagItems, mask);
			view = mHashtagContainer.selectItem(item);
			if (view != null)
				scrollTo(mHashtagContainer, view); 
			else
				selectMaskNone();
		}
		// Tabs are set only on the first call, so later refreshes leave open whichever tab the
		// user last chose.
		if(firstTime)
			updateTabButtons(selectTab);
	}
	
	// Mask ids are below 10000, hashtag ids start at 10000
	private boolean isMaskId(int id) {
		return id > 0 && id < MaskMenu.HASHTAG_START_INDEX;
	}
	
	public boolean isHashtagId(int id) {
		return id >= MaskMenu.HASHTAG_START_INDEX;
	}
	
	public String getHashtagLabel() {
		// Returned when no hashtag is selected or its text is null or empty.
		String label = "[blank]";
		if(mCurrentItem != null && mCurrentItem instanceof HashTagItem) {
			HashTagItem hashtagItem = (HashTagItem) mCurrentItem;
			if(hashtagItem != null) {
				String text = hashtagItem.getText(mActivity);
				if(text != null && !text.isEmpty())
					label = text;
			}
		}

		return label;
	}
	
	/**
	 * Passes execute false, so restoring no mask takes no picture, forces no filter and leaves the
	 * new badges untouched.
	 */
	private void selectMaskNone() {
		onMenuChanged(null, MaskMenu.getMaskNoneItem(), false);
	}
	
	/**
	 * Uses the same test as initialize's rebuild, so the selection restore runs only when the
	 * hashtags are missing or stale.
	 */
	public void updateIfNeeded() {
		long hashTagRevision = AppSettings.readHashTagRevision(mActivity);
		if(mHashtagItems == null || hashTagRevision != mHashTagRevision) {
			initialize();
		}
	}
	
	public boolean isMaskOn() {
		return mCurrentMaskId != MaskMenu.MASK_NONE;
	}
	
	public int getMaskId() {
		return mCurrentMaskId;
	}
	
	/**
	 * Any id other than tab_mask selects the hashtag tab. The add button is visible only on the
	 * hashtag tab, and showSubMenu uses that visibility to tell which tab is open.
	 */
	public void updateTabButtons(int selectTabId) {
		if(selectTabId == R.id.tab_mask) {
			mMaskTab.setSelected(true);
			mHashtagTab.setSelected(false);
			mMaskContainer.setVisibility(View.VISIBLE);
			mHashtagContainer.setVisibility(View.INVISIBLE);
			mHastagAddButton.setVisibility(View.GONE);
		} else {
			mMaskTab.setSelected(false);
			mHashtagTab.setSelected(true);
			mMaskContainer.setVisibility(View.INVISIBLE);
			mHashtagContainer.setVisibility(View.VISIBLE);
			mHastagAddButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void showSubMenu(boolean show) {
		super.showSubMenu(show);
		if(show && mHastagAddButton != null 
				&& mHastagAddButton.getVisibility() == View.VISIBLE) {
			showMessageBoxIfNeeded();
		}
	}

	/**
	 * The message box shows only while the hashtag indicator is visible, and at most as many times
	 * as the stored countdown allows. Each showing writes the count back one lower; once it would
	 * drop below 0, nothing is shown. The submenu's current height is passed along with the
	 * message.
	 */
	private void showMessageBoxIfNeeded() {
		View hashtagIndicator = mRootView.findViewById(R.id.hashtag_setting_new_indicator);
		if(hashtagIndicator != null && hashtagIndicator.getVisibility() == View.VISIBLE) {
			int countdown = AppSettings.readShowHashtagMessageCountDown(mActivity);
			countdown--;
			if(countdown >= 0) {
				AppSettings.writeShowHashtagMessageCountDown(mActivity, countdown);
				if(mShowMessageBoxListener != null) {
					View v = getSubMenuLayout();
					if(v != null)
						mShowMessageBoxListener.showMessageBox(R.string.message_box_add_hashtag, v.getHeight());
				}
			}
		}
	}
	
	@Override
	public void onFaceDetected(J_FaceDetectorInfo info) {
		// A null result is ignored, so the preview keeps the last face info it was given.
		if(info != null)
			mPreviewController.setFaceInfo(info);
	}
	
	private void showButtonNewIndicator(boolean on) {
		View v = mRootView.findViewById(R.id.new_mask_button_indicator);
		// GONE rather than INVISIBLE, so the hidden badge takes no layout space.
		v.setVisibility(on ? View.VISIBLE : View.GONE);
	}
}
