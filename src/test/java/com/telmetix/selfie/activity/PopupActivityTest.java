/*
 * Checks that the popup hands its button choice back to the screen that opened it, using the
 * update question the start screen asks when the server reports a newer app version. Cancel gives
 * result 99, and the start goes on to the main screen. OK gives RESULT_FIRST_USER, and the start
 * opens the store URL and finishes.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.util.Extra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
	ShopServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, which tearDown stops.
		server = ShopServer.start();
		ShopHost.grant();
		// a newer version on the server makes the start ask whether to update
		server.db.put("app_version", 32);
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	@Test
	public void popupReturnsOkOrCancelToItsScreen() throws Exception {
		Activity intro = ShopHost.launch();
		PopupActivity popup = ShopHost.answerPopup(intro, R.id.btn_cancel);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(99, shadowOf(popup).getResultCode());
		ShopHost.follow(intro, MainActivity.class);

		// A second launch asks the same question again, this time to test the OK answer.
		intro = ShopHost.launch();
		popup = ShopHost.answerPopup(intro, R.id.btn_ok);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(popup).getResultCode());
		Intent market = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Extra.marketURL, market.getDataString());
		assertTrue(intro.isFinishing());
	}
}
