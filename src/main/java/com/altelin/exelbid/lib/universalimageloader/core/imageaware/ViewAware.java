package com.altelin.exelbid.lib.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.exelbid.lib.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds the target view weakly, so a view that is gone is reported as collected instead of kept
 * alive.
 */
public abstract class ViewAware implements ImageAware
{
  protected Reference<View> viewRef;
  protected boolean checkActualViewSize;

  public ViewAware(View view)
  {
    // By default the laid-out size is preferred.
    this(view, true);
  }

  public ViewAware(View view, boolean checkActualViewSize)
  {
    this.viewRef = new WeakReference<View>(view);
    this.checkActualViewSize = checkActualViewSize;
  }

  public int getWidth()
  {
    View view = viewRef.get();
    // A collected view, or one without layout params, gives 0.
    ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
    // For example, MATCH_PARENT (-1) laid out 300 wide gives 300, and gives -1 before layout;
    // WRAP_CONTENT always gives -2.
    return params == null ? 0 : size(params.width, view.getWidth());
  }

  public int getHeight()
  {
    View view = viewRef.get();
    ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
    return params == null ? 0 : size(params.height, view.getHeight());
  }

  // The laid-out size counts only when asked for and the view does not wrap its content;
  // otherwise the size set in the layout params.
  private int size(int paramSize, int actualSize)
  {
    int size = 0;
    if (checkActualViewSize && paramSize != ViewGroup.LayoutParams.WRAP_CONTENT)
      size = actualSize;
    // The result can be a negative layout constant when no positive laid-out size applies.
    return size > 0 ? size : paramSize;
  }

  public ViewScaleType getScaleType()
  {
    // CROP unless a subclass overrides it.
    return ViewScaleType.CROP;
  }

  public View getWrappedView()
  {
    return viewRef.get();
  }

  public boolean isCollected()
  {
    return viewRef.get() == null;
  }

  public int getId()
  {
    View view = viewRef.get();
    // A collected view falls back to this wrapper's own hash, so the id changes once the view is
    // gone.
    return view == null ? super.hashCode() : view.hashCode();
  }

  // Views may only be touched on the main thread; false when called elsewhere or the view is gone.
  public boolean setImageBitmap(Bitmap bitmap)
  {
    View view = viewRef.get();
    // The reference is read once into a local so the view can't vanish between the check and the
    // use.
    if (view == null || Looper.myLooper() != Looper.getMainLooper())
      return false;
    setImageBitmapInto(bitmap, view);
    return true;
  }

  public boolean setImageDrawable(Drawable drawable)
  {
    View view = viewRef.get();
    if (view == null || Looper.myLooper() != Looper.getMainLooper())
      return false;
    setImageDrawableInto(drawable, view);
    return true;
  }

  protected abstract void setImageBitmapInto(Bitmap bitmap, View view);

  protected abstract void setImageDrawableInto(Drawable drawable, View view);
}
