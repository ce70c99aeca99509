package com.altelin.exelbid.lib.core;

import android.content.Context;

/**
 * One-time SDK setup: the first registration keeps the application context.
 */
public class SdkInitializer {

	private static Context appContext;

	public static synchronized void register(Context context) {
		// Later calls and null contexts are ignored; the application context outlives any activity
		// passed in.
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
	}
}
