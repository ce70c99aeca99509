/*
 * Describes a target for a loaded image: it reports size, id and scale type, exposes its wrapped
 * view, tells whether it is collected, and accepts bitmaps or drawables.
 */
package com.altelin.exelbid.lib.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.altelin.exelbid.lib.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware
{
  public int getHeight();

  public int getId();

  public ViewScaleType getScaleType();
  
  public View getWrappedView();
  
  public int getWidth();

  public boolean isCollected();

  public boolean setImageBitmap(Bitmap bitmap);
  
  public boolean setImageDrawable(Drawable drawable);
}
