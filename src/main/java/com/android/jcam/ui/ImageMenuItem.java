package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One entry of a submenu strip: an id, an image resource and an optional name resource (0 means
 * no name).
 */
public class ImageMenuItem {
    public int mId;
    public int mResId;
    /**
     * 0 means no name.
     */
    public int mNameId;

    public ImageMenuItem(int id, int resId) {
        this(id, resId, 0);
    }

    public ImageMenuItem(int id, int resId, int nameId) {
        mId = id;
        mResId = resId;
        mNameId = nameId;
    }

    public boolean hasName() {
        return mNameId != 0;
    }

    public String getName(Context context) {
        return hasName() ? context.getString(mNameId) : null;
    }

    /**
     * A bitmap made for the menu cell. Null lets the cell show mResId as it is.
     */
    public Bitmap getMenuBitmap(Context context) {
        // The base item always returns null; a subclass can override this to supply its own cell
        // image.
        return null;
    }

    public Bitmap getBitmap(Context context) {
        // This decodes a new bitmap on every call, and the caller owns it.
        return BitmapFactory.decodeResource(context.getResources(), mResId);
    }
}
