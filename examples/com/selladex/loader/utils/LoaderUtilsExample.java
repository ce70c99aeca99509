/*
 * Drives the loader's helpers with fixed numbers. It computes subsample and scale values for a
 * 4000×3000 photo and other sizes. It builds cache keys per name and target size, then lists and
 * removes them by prefix over a map-backed DiskCache. Last, it writes one debug log line after
 * turning debug logging on.
 */
package com.selladex.loader.utils;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.selladex.loader.cache.disk.DiskCache;
import com.selladex.loader.core.assist.ImageSize;
import com.selladex.loader.core.assist.ScaleType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Example: how far to subsample a photo for a view, cache keys per target size over the caller's
 * own cache, and the loader's logging.
 */
class LoaderUtilsExample {

	static void run(AppCompatActivity activity) {
		ImageSize photo = new ImageSize(4000, 3000);
		ImageSize view = new ImageSize(500, 500);
		System.out.println("sample size: " + BitmapSizeUtils.computeSampleSize(photo, view, ScaleType.FIT_INSIDE, true));
		System.out.println("max sample size: " + BitmapSizeUtils.computeMaxSampleSize(new ImageSize(5000, 1000)));
		System.out.println("crop scale: " + BitmapSizeUtils.computeScale(new ImageSize(1000, 500), new ImageSize(400, 400), ScaleType.CROP, false));

		final Map<String, Bitmap> store = new HashMap<>();
		// Two keys share the name photo with different target sizes and one uses logo, so the
		// prefix match on photo can be set against the other name.
		store.put(DiskCacheUtils.generateKey("photo", view), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		store.put(DiskCacheUtils.generateKey("photo", new ImageSize(100, 100)), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		store.put(DiskCacheUtils.generateKey("logo", view), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// The DiskCache reads and removes straight through to store, so after removeKeysWithPrefix
		// the printed key set shows exactly which entries were taken out.
		DiskCache cache = new DiskCache() {
			public Collection<String> keys() { return store.keySet(); }
			public Bitmap get(String key) { return store.get(key); }
			public boolean remove(String key) { return store.remove(key) != null; }
		};
		System.out.println("photo keys: " + DiskCacheUtils.listKeysWithPrefix("photo", cache));
		DiskCacheUtils.removeKeysWithPrefix("photo", cache);
		System.out.println("left: " + store.keySet());

		Logger.setDebugEnabled(true);
		Logger.debug("decoding %s at 1/%d", "photo", 4);
	}
}
