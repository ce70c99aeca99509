package com.selladex.loader.core.assist;

/**
 * How an image is fitted into its target: wholly inside it, or cropped to fill it.
 */
public enum ScaleType {
	FIT_INSIDE,
	CROP
}
