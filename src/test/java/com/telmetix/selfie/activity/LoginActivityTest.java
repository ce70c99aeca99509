/*
 * Tests the login screen reached from the main screen's login header. A fresh ShopServer is
 * started for each test, with the main screen already open. login() types the e-mail and password,
 * clicks login and settles, then returns the screen so the test can check whether it finished and
 * what PreferData holds. Refusals are read from the popup with AccountTest.popupMessage.
 */
package com.telmetix.selfie.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	ShopServer server;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
		main = ShopHost.startShop();
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	/** Opens the login screen from the main screen and sends the given e-mail and password. */
	private LoginActivity login(String id, String pw) {
		main.get().findViewById(R.id.header_login).performClick();
		// Settles before follow so the started login screen can be picked up.
		ShopHost.settle();
		LoginActivity login = ShopHost.follow(main.get(), LoginActivity.class).get();
		((EditText) login.findViewById(R.id.edt_id)).setText(id);
		((EditText) login.findViewById(R.id.edt_pw)).setText(pw);
		login.findViewById(R.id.btn_login).performClick();
		ShopHost.settle();
		return login;
	}

	@Test
	public void rightPasswordLogsIn() {
		LoginActivity login = login("user@example.com", "pass1234");

		assertTrue(login.isFinishing());
		// Success stores user index 1 and the e-mail.
		assertEquals(1, PreferData.getLoginIDX());
		assertEquals("user@example.com", PreferData.getLoginID());
		// Pauses and resumes the main screen so it reloads with the new login.
		main.pause().resume();
		ShopHost.settle();
		assertEquals(View.GONE, main.get().findViewById(R.id.header_login).getVisibility());
		assertEquals("2", ((TextView) main.get().findViewById(R.id.txt_count)).getText().toString());
	}

	@Test
	public void refusedLoginsShowWhy() {
		LoginActivity login = login("user@example.com", "wrong");
		assertEquals("비밀번호가 일치하지 않습니다.", AccountTest.popupMessage(login));
		assertFalse(login.isFinishing());
		// The wrong password leaves the index at -1 and the screen open.
		assertEquals(-1, PreferData.getLoginIDX());

		// A second login screen is opened from the same main screen; the empty ID gets the
		// resource warning.
		login = login("", "pass1234");
		assertEquals(login.getString(R.string.warning_login_id_msg), AccountTest.popupMessage(login));
		assertEquals(-1, PreferData.getLoginIDX());
	}
}
