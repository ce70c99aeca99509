package com.selladex.loader.cache.disk;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Decoded images stored on disk under string keys.
 */
public interface DiskCache {
	Collection<String> keys();

	Bitmap get(String key);

	boolean remove(String key);
}
