package com.altelin.exelbid.lib.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.altelin.exelbid.lib.universalimageloader.core.assist.ViewScaleType;

/**
 * Abstraction over a target view for loaded images; size and scale type drive decoding,
 * isCollected reports a lost view.
 */
public abstract interface ImageAware
{
  public abstract int getHeight();

  public abstract int getId();

  public abstract ViewScaleType getScaleType();
  
  public abstract View getWrappedView();
  
  public abstract int getWidth();

  public abstract boolean isCollected();

  public abstract boolean setImageBitmap(Bitmap paramBitmap);
  
  public abstract boolean setImageDrawable(Drawable paramDrawable);
}
