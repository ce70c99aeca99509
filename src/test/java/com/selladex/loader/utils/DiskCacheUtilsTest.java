/*
 * Tests two things. The first is the disk-cache key helpers: building keys from a prefix and size,
 * comparing keys without their size, and listing, loading and removing keys by prefix against a
 * map-backed cache. The second is how Logger formats messages and which messages its enable flags
 * let through.
 */
package com.selladex.loader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.selladex.loader.cache.disk.DiskCache;
import com.selladex.loader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheUtilsTest {

	@Test
	public void keysBySizeAndPrefix() {
		assertEquals("img_200x100", DiskCacheUtils.generateKey("img", new ImageSize(200, 100)));
		Comparator<String> c = DiskCacheUtils.createKeyComparator();
		// Keys that differ only in the part after the last underscore compare as equal.
		assertEquals(0, c.compare("a_b_1x1", "a_b_2x2"));
		assertNotEquals(0, c.compare("a_1x1", "b_1x1"));

		// A LinkedHashMap keeps insertion order, so the listed keys come out in a fixed order for
		// the string comparison.
		final Map<String, Bitmap> store = new LinkedHashMap<>();
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		store.put("img_1x1", bmp);
		store.put("img_2x2", bmp);
		store.put("other_1x1", bmp);
		DiskCache cache = new DiskCache() {
			public Collection<String> keys() { return store.keySet(); }
			public Bitmap get(String key) { return store.get(key); }
			public boolean remove(String key) { return store.remove(key) != null; }
		};
		// Only keys with the "img" prefix are listed; "other_1x1" is left out.
		assertEquals("[img_1x1, img_2x2]", DiskCacheUtils.listKeysWithPrefix("img", cache).toString());
		assertEquals(2, DiskCacheUtils.loadBitmapsWithPrefix("img", cache).size());
		// Removal goes through the cache's remove, so its effect shows in the backing map.
		DiskCacheUtils.removeKeysWithPrefix("img", cache);
		assertEquals("[other_1x1]", new ArrayList<>(store.keySet()).toString());
	}

	@Test
	public void loggerFormatsOnlyWithArgsAndHonoursFlags() {
		ShadowLog.clear();
		// Debug output is off at first, so this line is dropped.
		Logger.debug("hidden %d", 1);
		// With no arguments the text is logged as given. Formatting "100%" would fail on the lone
		// percent sign.
		Logger.info("100%");
		Logger.warn("x=%d", 2);
		Logger.setDebugEnabled(true);
		Logger.debug("shown");
		// A throwable is logged under its message, "boom". Only the first line of each entry is
		// compared, because the entry can carry more lines after it.
		Logger.logThrowable(new RuntimeException("boom"));
		Logger.setLoggingEnabled(false);
		Logger.error("off");
		// Both flags are put back to their starting values before the log is read.
		Logger.setLoggingEnabled(true);
		Logger.setDebugEnabled(false);

		ArrayList<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImageLoader")) {
			msgs.add(item.msg.split("\n")[0]);
		}
		assertEquals("[100%, x=2, shown, boom]", msgs.toString());
	}
}
