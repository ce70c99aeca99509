/*
 * Process-wide holder for analytics trackers keyed by target, keeping the application context.
 * Both reporting methods do nothing.
 */
package com.welsatia.s10cam.selfie;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

  public enum Target {
	APP,
	GLOBAL
  }

  private static AnalyticsTrackers sInstance;
  private final Context mContext;
  private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

  /**
   * Every call builds a new instance and replaces any earlier one.
   */
  public static synchronized void initialize(Context context) {
	if (sInstance != null) {
    }
	sInstance = new AnalyticsTrackers(context);
  }

  /**
   * Returns null until initialize has been called.
   */
  public static synchronized AnalyticsTrackers getInstance() {
	if (sInstance == null) {
    }
	return sInstance;
  }
  
  private AnalyticsTrackers(Context context) {
	// Keeps the application context rather than the one passed in, so a given Activity is not
	// retained.
	mContext = context.getApplicationContext();
  }
  
  private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
      
  // No-op: screen reporting is disabled.
  public static void sendScreenName(String screenName) {
  }
  // No-op: event reporting is disabled.
  public static void sendEvent(String category, String action, String name) {
  }

}
