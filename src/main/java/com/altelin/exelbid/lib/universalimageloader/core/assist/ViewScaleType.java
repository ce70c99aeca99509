package com.altelin.exelbid.lib.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * How an image is fitted into its view: wholly inside it, or cropped to fill it.
 */
public enum ViewScaleType
{
  FIT_INSIDE,
  CROP;

  public static ViewScaleType fromImageView(ImageView imageView)
  {
    // Types that keep the whole image in view map to FIT_INSIDE, while CENTER, CENTER_CROP and
    // MATRIX fall to CROP.
    switch (imageView.getScaleType())
    {
      case FIT_CENTER:
      case FIT_XY:
      case FIT_START:
      case FIT_END:
      case CENTER_INSIDE:
        return FIT_INSIDE;
      default:
        return CROP;
    }
  }
}
