/*
 * Sends messages to android.util.Log under the single tag from ImageLoaderLog. Two process-wide
 * switches control it: logEnabled gates every message, and debugEnabled also gates debug output.
 * Every public method funnels into log, which formats the arguments and appends any stack trace.
 */
package com.selladex.loader.utils;

import android.util.Log;

import com.selladex.loader.core.ImageLoaderLog;

/**
 * Helper for error and debug logging. Provides logging system with convenient API.
 */
public final class Logger {

	/**
	 * Puts the message first and the stack trace second, on separate lines.
	 */
	private static final String MESSAGE_FORMAT = "%1$s\n%2$s";

	/**
	 * Volatile, so a switch changed on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debugEnabled = false;
	private static volatile boolean logEnabled = true;

	private Logger() {
	}

	/** Enable logging - records in logcat */
	@Deprecated
	public static void enableLogging() {
		setLoggingEnabled( true );
	}

	@Deprecated
	public static void disableLogging() {
		setLoggingEnabled( false );
	}

	/** Enable debug logging */
	public static void setDebugEnabled( boolean value ) {
		debugEnabled = value;
	}

	public static void setLoggingEnabled( boolean value ) {
		logEnabled = value;
	}

	public static void debug(String message, Object... args) {
		if (debugEnabled) log(Log.DEBUG, null, message, args);
	}

	public static void info(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}

	public static void warn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}

	public static void logThrowable(Throwable throwable) {
		log(Log.ERROR, throwable, null);
	}

	public static void error(String message, Object... args) {
		log(Log.ERROR, null, message, args);
	}

	public static void logErrorWithThrowable(Throwable throwable, String message, Object... args) {
		log(Log.ERROR, throwable, message, args);
	}

	private static void log(int priority, Throwable throwable, String message, Object... args) {
		if (!logEnabled) return;

		// Formatting happens only when arguments are given, so a message containing % with no
		// arguments is printed unchanged.
		if (args.length > 0) {
			message = String.format(message, args);
		}
		if ( throwable != null ) {
			// logThrowable passes no message, so the throwable's own message is used in its place.
			if ( message == null ) message = throwable.getMessage();
			message = String.format( MESSAGE_FORMAT, message, Log.getStackTraceString( throwable ));
		}

		Log.println(priority, ImageLoaderLog.TAG, message);
	}
}
