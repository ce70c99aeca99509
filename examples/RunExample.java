import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs library examples under the host, on demand (no part of the normal test run):
 * mvn -B test -Dtest=RunExample -Dexample=com.store.links.StoreLinksExample[,...]
 * Each example is a class with a static run(AppCompatActivity) method, called with a started
 * AppCompat activity of an app that holds the network-state permission. The main looper then runs
 * for three seconds, and the activities the example started and the texts of its dialog are
 * printed; log lines go to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {

	@Test
	public void run() throws Exception {
		// An unset property splits to one empty name; empty names, also from doubled commas, are
		// skipped.
		for (String name : System.getProperty("example", "").split(",")) {
			if (name.isEmpty()) continue;
			System.out.println("== " + name);
			ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
			// The theme has to be set before setup() runs onCreate, because AppCompat views need
			// an AppCompat theme.
			c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			AppCompatActivity activity = c.setup().get();
			ShadowLog.stream = System.out;
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

			// getDeclaredMethod and setAccessible reach a package-private run of a package-private
			// class; it is static, so it is invoked on null.
			Method run = Class.forName(name).getDeclaredMethod("run", AppCompatActivity.class);
			run.setAccessible(true);
			run.invoke(null, activity);
			// 150 rounds of 20 ms make three seconds. Idling runs the posted main-thread work, and
			// sleeping gives background threads time to answer.
			for (int i = 0; i < 150; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			Intent started;
			// Drains the whole queue, oldest first.
			while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				StringBuilder texts = new StringBuilder();
				collectTexts(dialog.getWindow().getDecorView(), texts);
				System.out.println("dialog:" + texts);
				dialog.dismiss();
			}
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) texts.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
