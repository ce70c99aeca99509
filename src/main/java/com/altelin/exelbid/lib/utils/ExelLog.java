/*
 * Sends error messages to the Android log under the caller's tag.
 */
package com.altelin.exelbid.lib.utils;

import android.util.Log;

public class ExelLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
