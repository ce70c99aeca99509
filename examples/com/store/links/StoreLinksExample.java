package com.store.links;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

/**
 * Example (in the package, as StoreLinks is package-private): a store page for an app that is not
 * installed, in either store.
 */
class StoreLinksExample {

	static void run(AppCompatActivity activity) {
		// The app's own package is one known to be installed.
		System.out.println("this app installed: " + StoreLinks.isAppInstalled(activity, activity.getPackageName()));
		String app = "com.example.photoalbum";
		if (!StoreLinks.isAppInstalled(activity, app)) {
			for (StoreType store : StoreType.values()) {
				// GOOGLEPLAY gets the Play page, and every other store type the Amazon page.
				Uri page = store == StoreType.GOOGLEPLAY ? StoreLinks.googlePlayUri(app) : StoreLinks.amazonUri(app);
				System.out.println(store + ": " + page);
			}
			// Under the host runner the intent is only recorded and then printed as started.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, StoreLinks.googlePlayUri(app)));
		}
	}
}
