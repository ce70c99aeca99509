package com.telmetix.selfie;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.telmetix.selfie.activity.MainActivity;
import com.telmetix.selfie.activity.PopupActivity;

import java.util.Map;

import shopserver.ShopServer;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test host for the shop: runs the looper while its requests go to the stand-in server. */
public class ShopHost {
	/**
	 * Grants what the device gives the shop (OSData.getDeviceID reads the phone state), and starts
	 * App's static state as a new process would: the tests share one JVM.
	 */
	public static void grant() {
		// These are the values the tests later read as "none", such as mCurrentAlbum == -1 once an
		// album is dropped.
		App.mCurrentPackage = -1;
		App.mCurrentPackageCount = 0;
		App.mCurrentAlbum = -1;
		App.mBasket = 0;
		App.tempByte = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper until no request is queued or running (10 s at most). */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			// idle() runs only what is due now; replies posted to the main looper are delivered
			// before manager is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (App.getInstance().manager == null)
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// Reached only when 10 s pass with manager still set.
		throw new AssertionError("shop requests did not finish");
	}

	/**
	 * Stops the server once the shop's requests and background work have ended (20 s at most):
	 * the tests share this JVM's threads, so a late reply would reach the next test's App.
	 */
	public static void stop(ShopServer server) {
		long end = System.currentTimeMillis() + 20000;
		// Waits for both: no queued request, and no other thread with an app frame on its stack.
		while (System.currentTimeMillis() < end && (App.getInstance().manager != null || shopThreadRunning())) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		server.stop();
	}

	private static boolean shopThreadRunning() {
		// The caller is skipped because its own stack holds ShopHost, which is in the same
		// package.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread())
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().startsWith("com.telmetix.selfie."))
						return true;
		return false;
	}

	/** The activity that `from` started last, created and resumed. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", next);
		if (!next.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + next.getComponent().getClassName());
		// Built from the started intent, so its extras reach the new activity.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Launches the shop by its launcher intent and lets its start-up requests finish. */
	public static Activity launch() throws Exception {
		// the app has two launchers (the shop and the camera): take the shop's
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// If several launchers match, the last one listed wins.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0))
			if (info.activityInfo.name.startsWith("com.telmetix.selfie."))
				launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity intro = Robolectric.buildActivity(cls, launch).setup().get();
		settle();
		return intro;
	}

	/** Launches the shop and returns the main screen once it settled. */
	public static ActivityController<MainActivity> startShop() throws Exception {
		ActivityController<MainActivity> main = follow(launch(), MainActivity.class);
		settle();
		return main;
	}

	/**
	 * Shows the popup that `from` opened last, taps the button `buttonId` and hands the popup's
	 * result back to `from`. Returns the popup.
	 */
	public static PopupActivity answerPopup(Activity from, int buttonId) {
		// Takes the popup's request off the queue, as follow() does.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no popup", asked);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, asked.intent).setup().get();
		popup.findViewById(buttonId).performClick();
		// The popup's result code is handed back with no data intent.
		shadowOf(from).receiveResult(asked.intent, shadowOf(popup).getResultCode(), null);
		settle();
		return popup;
	}
}
