/*
 * A menu cell that shows an ImageMenuItem as an image and an optional title, and keeps the item as
 * the view's tag. Every touch goes through a GestureDetector. A single tap reports the item to
 * OnMenuClickedListener. A long press, which is enabled only while a favorite listener is set,
 * toggles the favorite mark. The listener may refuse the toggle, and a toggle made by the user
 * animates the icon. When alpha style is on, selection is also shown by dimming the image. The
 * child views are looked up in onFinishInflate, so the other methods rely on the view having been
 * inflated from XML.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatia.s10cam.selfie.R;

public class ImageMenuView extends FrameLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "ImageMenuView";
    /**
     * Alpha given to the image when the cell is not selected and alpha style is on.
     */
    private final static float NO_SELECTION_ALPHA = 0.6f;

    private ImageView mImage, mFavorite, mNewItemIndicator;
    private TextView mText;
    private boolean mIsFavorite;
    private boolean mIsSelectionStyleAlpha = false;
    private boolean mIsSelectable = true;

    private GestureDetector mDetector;
    private View mOverlayCapture;
    private View mOverlayAddItem;

    private OnFavoriteChangedListener mOnFavoriteChangdeListener;
    private OnMenuClickedListener mOnMenuClickedListener;

    public static interface OnFavoriteChangedListener {
        public boolean onFavoriteChanged(ImageMenuView menu, boolean isFavorite, boolean userAction);
    }

    public static interface OnMenuClickedListener {
        public void onMenuClicked(ImageMenuView menu, ImageMenuItem item);
    }

    public ImageMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, mGestureListener);
        // Long press stays off until setOnFavoriteChangeListener supplies a listener, so long
        // presses do nothing without one.
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        mImage = (ImageView) findViewById(R.id.menu_image);
        mText = (TextView) findViewById(R.id.menu_title);
        mFavorite = (ImageView) findViewById(R.id.menu_favorite);
        mNewItemIndicator = (ImageView)findViewById(R.id.indi_new_item);
        mOverlayCapture = findViewById(R.id.overlay_capture);
        mOverlayAddItem = findViewById(R.id.overlay_add_item);
        super.onFinishInflate();
    }

    /**
     * Only the add-item overlay is switched here; mOverlayCapture is looked up but not changed by
     * this class.
     */
    public void changeOverlayView(boolean isCapture) {
        if(isCapture) {
            if(mOverlayAddItem != null) mOverlayAddItem.setVisibility(View.GONE);
        } else {
            if(mOverlayAddItem != null) mOverlayAddItem.setVisibility(View.VISIBLE);
        }
    }
    
    

    public void setItem(ImageMenuItem item) {
        // The item is stored as the tag, and getItem casts it back.
        setTag(item);
        if (mImage != null) {
            // A bitmap from the item takes priority; the drawable resource is used only when there
            // is no bitmap and mResId is not -1.
            final Bitmap bitmap = item.getMenuBitmap(getContext());
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
            } else if (item.mResId != -1) {
                final Drawable image = getContext().getResources().getDrawable(item.mResId);
                if (image != null) {
                    mImage.setImageDrawable(image);
                }
            }
        }

        if (mText != null) {
            if (item.hasName()) {
                mText.setText(item.mNameId);
                mText.setVisibility(View.VISIBLE);
            } else {
                mText.setVisibility(View.GONE);
            }
        }
        
    }

    /**
     * Changes only the image; the tag is untouched, so getItem still returns the previous item.
     */
    public void setItem(int imageResId) {
        mImage.setImageResource(imageResId);
    }

    public ImageMenuItem getItem() {
        return (ImageMenuItem) getTag();
    }

    public void setSelectionStyleAlpha(boolean set) {
        mIsSelectionStyleAlpha = set;
    }

    @Override
    public void setSelected(boolean selected) {
        // When the cell is not selectable, the call is ignored completely, including the framework
        // selected state.
        if (mIsSelectable) {
            if (mIsSelectionStyleAlpha) {
                if (selected) {
                    mImage.setAlpha(1.0f);
                } else {
                    mImage.setAlpha(NO_SELECTION_ALPHA);
                }
            }
           super.setSelected(selected);
        }

    }

     
    public void setSelectable(boolean selectable) {
    	mIsSelectable = selectable;
    }
    
  
    public void setFavorite(boolean check) {
        setFavorite(check, false);
    }

    /**
     * Does nothing if the state is unchanged. A null listener accepts every change, and a listener
     * that returns false vetoes it, leaving the icon and mIsFavorite as they were.
     */
    private void setFavorite(boolean check, boolean isUserAction) {
        if (mIsFavorite != check) {
            if (mOnFavoriteChangdeListener == null || mOnFavoriteChangdeListener.onFavoriteChanged(ImageMenuView.this, check, isUserAction)) {
                setFavoriteVisibility(check);

                if (isUserAction) {
                    // The two animations are loaded once and then reset for reuse on each later
                    // toggle.
                    if (mInAnim != null && mOutAnim != null) {
                        mInAnim.reset();
                        mOutAnim.reset();
                    } else {
                        mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_in);
                        mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_out);
                    }

                    final View icon = findViewById(R.id.menu_favorite);
                    icon.clearAnimation();
                    // mIsFavorite has already been updated by setFavoriteVisibility, so turning
                    // the mark on plays fade_scale_in and turning it off plays fade_scale_out.
                    icon.startAnimation(mIsFavorite ? mInAnim : mOutAnim);
                }
            }
        }
    }

    /**
     * Public path that sets the mark directly, without the listener or the animation.
     */
    public void setFavoriteVisibility(boolean visible) {
    	mIsFavorite = visible;
        if (visible) {
            mFavorite.setVisibility(View.VISIBLE);
        } else {
        	mFavorite.setVisibility(View.GONE);
        }
    }

    public void setNewItemVisible(boolean visible) {
    	if(mNewItemIndicator != null) {
	    	if(visible) {
                mNewItemIndicator.setVisibility(View.VISIBLE);
            } else {
            	mNewItemIndicator.setVisibility(View.GONE);
            }
    	}
    }
    
    /**
     * Reports the indicator's current visibility, as set by setNewItemVisible.
     */
    public boolean isNewItem() {
        return (mNewItemIndicator.getVisibility() == View.VISIBLE);
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangedListener listener) {
        mOnFavoriteChangdeListener = listener;
        mDetector.setIsLongpressEnabled(listener != null);
    }

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        mOnMenuClickedListener = listener;
    }

    Animation mInAnim;
    Animation mOutAnim;

    /**
     * Children still receive the event through super, but that result is discarded; the detector's
     * answer decides whether the cell claims the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            super.dispatchTouchEvent(event);
            return mDetector.onTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }

    }

    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
     
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is consumed only when a listener is set.
            if (mOnMenuClickedListener != null) {
                mOnMenuClickedListener.onMenuClicked(ImageMenuView.this, getItem());
                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Passes the user-action flag, so the listener sees userAction true and the icon
            // animation runs.
            setFavorite(!mIsFavorite, true);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

  

 

 

}
