/*
 * Writes error and info messages to the Android log while ENABLE_LOG is true, tagging each with
 * the calling class, method and line found by buildTag.
 */
package com.telmetix.selfie.util;

import android.util.Log;

public class Debug {
	
	private static boolean ENABLE_LOG = true;
	
	public static void e(String msg) {
		
		if (ENABLE_LOG) {
			Log.e(buildTag(), msg);
		}
	}
	
	public static void e(String title, String msg) {

		if (ENABLE_LOG) {
			Log.e(buildTag(), title + " >>> " + msg);
		}
	}
	
	public static void e(int msg) {

		if (ENABLE_LOG) {
			Log.e(buildTag(), String.valueOf(msg));
		}
	}
	
	public static void e(long msg) {

		if (ENABLE_LOG) {
			Log.e(buildTag(), String.valueOf(msg));
		}
	}
	
	public static void i(String msg) {
		
		if (ENABLE_LOG) {
			Log.i(buildTag(), msg);

		}
	}
	
	private static String buildTag() {
		
		final StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		final int lastperiod = ste.getClassName().lastIndexOf('.');
	    return ste.getClassName().substring(lastperiod + 1) + ":" + ste.getMethodName() + "#" + ste.getLineNumber() ;
	}
	
}
