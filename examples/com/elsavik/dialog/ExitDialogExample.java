package com.elsavik.dialog;

import android.support.v7.app.AppCompatActivity;

/**
 * Example: the exit dialog with its grid of other apps, as an activity shows it on leaving.
 */
class ExitDialogExample {

	static void run(final AppCompatActivity activity) {
		new ElsaVikDialog().setListener(new ElsaVikDialog.ConfirmationListener() {
			@Override
			public void onConfirmed() {
				// Confirming the exit dialog ends the activity.
				activity.finish();
			}
		}).show(activity.getSupportFragmentManager(), "exit");

		String app = "com.example.photoalbum";
		// The store page opens only for an app that is missing.
		if (!ElsaVikDialog.isAppInstalled(app, activity)) {
			ElsaVikDialog.openPlayStore(activity, app);
		}
	}
}
