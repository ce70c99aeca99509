/*
 * Tests app start-up against a fresh ShopServer for each test, stopped in tearDown. It covers
 * banners, common info and album names loaded at start, the reload on resume, and the saved
 * PreferData login tried at start. ShopHost.startShop returns a controller for the main screen,
 * while launch and follow are used when a popup interrupts start-up.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	@Test
	public void startShowsBannersFromServer() throws Exception {
		MainActivity main = ShopHost.startShop().get();

		// The album name for size 30 goes through the code that App maps it to, both loaded at
		// start.
		assertEquals("포토앨범 30장", App.getInstance().getAlbumName(App.getInstance().getCode(30)));
		// The common info is kept in PreferData as a JSON string that includes shipping_cost.
		assertEquals(2500, new JSONObject(PreferData.getCommonInfo()).getInt("shipping_cost"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_event_pager);
		assertNotNull(pager.getAdapter());
		assertEquals(2, pager.getAdapter().getCount());
		// One dot per banner.
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.main_pager_dot_container)).getChildCount());
		// As a guest, login is shown and the basket is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.header_basket).getVisibility());
	}

	@Test
	public void reloadWithABrokenEventKeepsTheBanners() throws Exception {
		ActivityController<MainActivity> main = ShopHost.startShop();
		// Breaks the second event in the server data before the reload.
		server.db.getJSONArray("events").getJSONObject(1).remove("title");
		// Pausing and resuming makes the main screen reload from the server, and settle lets the
		// requests finish.
		main.pause().resume();
		ShopHost.settle();

		ViewPager pager = (ViewPager) main.get().findViewById(R.id.main_event_pager);
		// The broken reload leaves the two banners in place.
		assertEquals(2, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pager.getChildAt(1).performClick();
		assertEquals(EventActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// Event 1 keeps the title from the first load.
		assertEquals("가을 할인", App.getInstance().mCurrentEvent.get(1).getTitle());
	}

	@Test
	public void savedLoginLogsInAndShowsBasketCount() throws Exception {
		PreferData.setLoginID("user@example.com");
		PreferData.setLoginPW("pass1234");

		MainActivity main = ShopHost.startShop().get();

		// The saved login resolves to user index 1.
		assertEquals(1, PreferData.getLoginIDX());
		assertEquals(View.GONE, main.findViewById(R.id.header_login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_basket).getVisibility());
		// The basket count comes from the server's data for that user.
		assertEquals("2", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
	}

	@Test
	public void refusedSavedLoginGoesOnAsGuest() throws Exception {
		PreferData.setLoginID("user@example.com");
		PreferData.setLoginPW("changed");

		Activity intro = ShopHost.launch();
		// With the wrong saved password, start-up shows a popup that must be answered before the
		// main screen opens.
		PopupActivity popup = ShopHost.answerPopup(intro, R.id.btn_ok);
		MainActivity main = ShopHost.follow(intro, MainActivity.class).get();
		ShopHost.settle();

		assertEquals("비밀번호가 일치하지 않습니다.", ((TextView) popup.findViewById(R.id.txt_popup_msg)).getText().toString());
		// Index -1 and an empty saved ID mean the app carries on as a guest.
		assertEquals(-1, PreferData.getLoginIDX());
		assertEquals("", PreferData.getLoginID());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_login).getVisibility());
	}
}
