package com.altelin.exelbid.lib.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeMultiListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeMultiTest {

	private final List<String> events = new ArrayList<String>();

	private NativeMulti multi(Application app, View... views) {
		NativeMulti m = new NativeMulti(app);
		for (int i = 0; i < views.length; i++) {
			m.addNativeViewBinder("unit-" + (i + 1), new NativeViewBinder(views[i]));
		}
		m.setOnNativeMultiListener(new OnAdNativeMultiListener() {
			public void onLoaded(String id) { events.add("loaded " + id); }
			public void onFailed(String id, ExelBidError e) { events.add("failed " + id + " " + e); }
			public void onShow(String id) { events.add("show " + id); }
			public void onClick(String id) { events.add("click " + id); }
		});
		return m;
	}

	@Test
	public void unitsLoadShowAndClickTaggedByUnit() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		View ad1 = new View(app), ad2 = new View(app);
		NativeMulti m = multi(app, ad1, ad2);
		m.setTestMode(true);

		m.loadAd("unit-2");
		assertTrue(m.isReady("unit-2"));
		assertFalse(m.isReady("unit-1"));
		m.show("unit-1");
		m.show("unit-2");
		ad2.performClick();
		m.loadAd("nobody");
		assertFalse(m.isReady("nobody"));

		assertEquals("[loaded unit-2, show unit-2, click unit-2]", events.toString());
	}

	@Test
	public void failedLoadIsTaggedByUnit() {
		Application app = RuntimeEnvironment.getApplication();
		NativeMulti m = multi(app, new View(app));
		m.loadAdAll();
		assertEquals("[failed unit-1 NETWORK_DISCONNECTED]", events.toString());
	}
}
