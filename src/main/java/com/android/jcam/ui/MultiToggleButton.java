/*
 * An ImageButton that steps through a list of images read from a resource array attribute. Each
 * click moves to the next image, wraps around at the end and notifies the listener. Only the
 * (Context, AttributeSet) constructor reads that attribute, so the other two constructors leave
 * the button with no images, and both clicks and setSelectIndex then do nothing.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.welsatia.s10cam.selfie.R;

public class MultiToggleButton extends ImageButton {
    private final static String TAG = "MultiToggleButton";

    private OnSelectedChangeListener mSelectedChangeListener;

    private int mSelectIndex = 0;
    private int[] mImageIds;

    public MultiToggleButton(Context context) {
        super(context);
    }

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiToggleButton);
        final Resources r = context.getResources();
        // Reads entry 0 of the MultiToggleButton styleable as the id of the icon array; 0 means
        // the attribute was not given.
        mImageIds = getIds(r, a.getResourceId(0, 0));
        if ( mImageIds != null && mImageIds.length > 0 ) {
            setSelectIndex(0);
        }

        a.recycle();
    }

    public MultiToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(int index);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mSelectedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean ret = super.performClick();

        // With one image there is nothing to cycle. With three images, a click at index 2 moves to
        // 3, which wraps back to 0.
        if ( mImageIds != null && mImageIds.length > 1 ) {
            ++mSelectIndex;
            if ( mSelectIndex >= mImageIds.length ) {
                mSelectIndex = 0;
            }

            setSelectIndex(mSelectIndex);
        }

        // Returns the framework's click result, so the image changes even when no click listener
        // is attached.
        return ret;
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * Out-of-range indexes fall back to 0 rather than throwing; without images nothing changes.
     * The listener fires on every other call, including the one from the constructor, where no
     * listener can be set yet.
     */
    public void setSelectIndex(int index) {
        if ( mImageIds == null || mImageIds.length == 0 ) {
            return;
        }
        if ( index < 0 || index >= mImageIds.length ) {
            index = 0;
        }

        final int id = mImageIds[index];
        setImageResource(id);

        this.mSelectIndex = index;
        if ( mSelectedChangeListener != null ) {
            mSelectedChangeListener.onSelectedChange(mSelectIndex);
        }
    }

    /**
     * Returns null when no array is given; entries that are not resources come back as 0.
     */
    private int[] getIds(Resources r, int iconsRes) {
        int[] ids = null;

        if (iconsRes != 0) {
            TypedArray array = r.obtainTypedArray(iconsRes);
            int len = array.length();
            ids = new int[len];
            for (int i = 0; i < len; ++i) {
                ids[i] = array.getResourceId(i, 0);
            }
            array.recycle();
        }

        return ids;
    }
}
