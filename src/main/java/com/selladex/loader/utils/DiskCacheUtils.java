/*
 * Builds disk-cache keys of the form key_widthxheight and works on groups of keys that share a
 * prefix. createKeyComparator compares keys by the part before their last separator, so two sizes
 * of one image compare as equal. The prefix helpers scan cache.keys() and then fetch, list or
 * remove the matching entries.
 */
package com.selladex.loader.utils;

import android.graphics.Bitmap;

import com.selladex.loader.cache.disk.DiskCache;
import com.selladex.loader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Provides utility methods for {@linkplain DiskCache disk cache}
 * 
 * @see DiskCache
 */
public final class DiskCacheUtils {

	/**
	 * Only the last occurrence is treated as the size boundary, so the base key itself may contain
	 * underscores.
	 */
	private static final String KEY_SEPARATOR = "_";
	private static final String SIZE_SEPARATOR = "x";

	private DiskCacheUtils() {
	}

	/**
	 * Generates key (file name) for disk cache based on incoming key and target image size
	 * 
	 * @param key
	 *            Incoming key
	 * @param targetImageSize
	 *            Target image size
	 */
	public static String generateKey(String key, ImageSize targetImageSize) {
		// For example, key "photo" with a 320 by 240 target gives "photo_320x240".
		return new StringBuilder( key )
				.append( KEY_SEPARATOR )
				.append( targetImageSize.getWidth() )
				.append( SIZE_SEPARATOR ).
						append( targetImageSize.getHeight() ).toString();
	}

	public static Comparator<String> createKeyComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// A string with no underscore makes lastIndexOf return -1, and substring then
				// throws StringIndexOutOfBoundsException.
				a = a.substring( 0, a.lastIndexOf( KEY_SEPARATOR ));
				b = b.substring( 0, b.lastIndexOf( KEY_SEPARATOR ));
				return a.compareTo(b);
			}
		};
	}

	public static List<Bitmap> loadBitmapsWithPrefix( String prefix, DiskCache cache ) {
		List<Bitmap> res = new ArrayList<>();
		for (String key : cache.keys() ) {
			// Makes one cache.get call per match; the result order follows cache.keys().
			if ( key.startsWith( prefix )) res.add( cache.get( key ));
		}
		return res;
	}

	public static List<String> listKeysWithPrefix( String prefix, DiskCache cache ) {
		List<String> res = new ArrayList<>();
		for (String key : cache.keys() ) {
			if ( key.startsWith( prefix )) res.add( key );
		}
		return res;
	}

	public static void removeKeysWithPrefix( String prefix, DiskCache cache ) {
		List<String> keys = new ArrayList<>();
		// Matching keys are collected first and removed afterwards, so the cache is not changed
		// while its keys are being iterated.
		for (String key : cache.keys() ) {
			if ( key.startsWith( prefix )) keys.add( key );
		}
		for (String key : keys) {
			cache.remove(key);
		}
	}

}
