/*
 * Checks the app-store links: the two store URIs built from a package name, null for a null name,
 * and the installed check for the test app's own package.
 */
package com.store.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

	@Test
	public void storeUrisAndInstalledCheck() {
		assertEquals("https://play.google.com/store/apps/details?id=x.y", StoreLinks.googlePlayUri("x.y").toString());
		assertEquals("amzn://apps/android?p=x.y", StoreLinks.amazonUri("x.y").toString());
		assertNull(StoreLinks.googlePlayUri(null));
		assertNull(StoreLinks.amazonUri(null));

		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(StoreLinks.isAppInstalled(ctx, ctx.getPackageName()));
		// The installed check matches the package name exactly, so the upper-cased name is not
		// found.
		assertFalse(StoreLinks.isAppInstalled(ctx, ctx.getPackageName().toUpperCase()));
		assertFalse(StoreLinks.isAppInstalled(ctx, null));
	}
}
