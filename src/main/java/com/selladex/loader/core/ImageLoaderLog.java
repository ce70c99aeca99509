package com.selladex.loader.core;

/**
 * Logcat tag of the image loader.
 */
public final class ImageLoaderLog {

	public static final String TAG = "ImageLoader";

	private ImageLoaderLog() {
	}
}
