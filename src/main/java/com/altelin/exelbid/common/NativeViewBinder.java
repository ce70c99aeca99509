package com.altelin.exelbid.common;

import android.view.View;

/**
 * Binds a native ad to the caller's view that shows it; a click on that view counts as an ad click.
 */
public class NativeViewBinder {

	public final View adView;

	public NativeViewBinder(View adView) {
		// The binder holds the view strongly for as long as it lives.
		this.adView = adView;
	}
}
