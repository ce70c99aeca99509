/*
 * Adapts an ImageView to the image-target contract of ViewAware. Bitmaps and drawables are pushed
 * straight into the view, and animated drawables are started. The scale type is taken from the
 * view. When the base class reports no positive width or height, the view's max width or height is
 * read by reflection. Every lookup goes through the view reference and falls back to the base
 * class once that reference is empty.
 */
package com.altelin.exelbid.lib.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.altelin.exelbid.lib.universalimageloader.core.assist.ViewScaleType;
import com.selladex.loader.utils.Logger;

import java.lang.reflect.Field;

public class ImageViewAware extends ViewAware
{
  public ImageViewAware(ImageView imageView)
  {
    super(imageView);
  }

  public ImageViewAware(ImageView imageView, boolean checkActualViewSize)
  {
	super(imageView, checkActualViewSize);
  }

  @Override
  protected void setImageBitmapInto(Bitmap bitmap, View view)
  {
    ((ImageView)view).setImageBitmap(bitmap);
  }

  @Override
  protected void setImageDrawableInto(Drawable drawable, View view)
  {
    ((ImageView)view).setImageDrawable(drawable);
    // An AnimationDrawable does not run on its own once set, so it is started here or it would
    // show only its first frame.
    if (drawable instanceof AnimationDrawable)
      ((AnimationDrawable)drawable).start();
  }

  public int getHeight()
  {
    int height = super.getHeight();
    // A non-positive size from ViewAware falls back to ImageView's max height. If the view is no
    // longer referenced, the base value is returned unchanged. If the field is unset, getIntField
    // gives 0.
    if (height <= 0)
    {
      ImageView imageView = (ImageView)viewRef.get();
      if (imageView != null)
        height = getIntField(imageView, "mMaxHeight");
    }
    return height;
  }

  public ViewScaleType getScaleType()
  {
    ImageView imageView = (ImageView)viewRef.get();
    // Once the view is no longer referenced, the base class decides the scale type.
    if (imageView != null)
      return ViewScaleType.fromImageView(imageView);
    return super.getScaleType();
  }

  public ImageView getWrappedView()
  {
    // Narrows the return type so callers get an ImageView without casting.
    return (ImageView)super.getWrappedView();
  }

  public int getWidth()
  {
    int width = super.getWidth();
    if (width <= 0)
    {
      ImageView imageView = (ImageView)viewRef.get();
      if (imageView != null)
    	  width = getIntField(imageView, "mMaxWidth");
    }
    return width;
  }

  // Reads a private int field of ImageView by reflection; 0 when unset or unreadable.
  private static int getIntField(Object object, String fieldName)
  {
    try
    {
      // The field is looked up on ImageView itself, so it is found even when the object is a
      // subclass of ImageView.
      Field field = ImageView.class.getDeclaredField(fieldName);
      field.setAccessible(true);
      int value = ((Integer)field.get(object)).intValue();
      // Integer.MAX_VALUE is treated like unset. An ImageView without a max width therefore yields
      // 0, not 2147483647.
      if ((value > 0) && (value < Integer.MAX_VALUE))
        return value;
    }
    catch (Exception e)
    {
    	// Any failure, such as a missing or inaccessible field, is logged and yields 0.
    	Logger.logThrowable(e);
    }
    return 0;
  }
}
