package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, find password and the settings screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started again for each test in setUp and stopped in tearDown.
	 */
	ShopServer server;
	/**
	 * Set by openLogin or openSettings, so it stays null in a test that opens neither.
	 */
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		// Resets the shop's shared state and grants the phone-state permission before any screen
		// starts.
		ShopHost.grant();
	}

	@After
	public void tearDown() {
		// Waits for the shop's requests and background threads before stopping the server, so no
		// late reply reaches the next test.
		ShopHost.stop(server);
	}

	/** Types into the EditTexts of `act` by id, in pairs (id, text). */
	static void type(Activity act, Object... idText) {
		// Arguments alternate between an Integer view id and a String. An odd count fails when it
		// reads the missing text.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) act.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	/** The message of the popup started last. */
	static String popupMessage(Activity from) {
		// Each call takes the next started activity from the queue, so repeated calls read
		// successive popups.
		Intent popup = shadowOf(from).getNextStartedActivity();
		assertNotNull("no popup", popup);
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		// The popup carries its text in the "msg" extra.
		return popup.getStringExtra("msg");
	}

	/** The login screen, opened from the main screen's login button. */
	private ActivityController<LoginActivity> openLogin() throws Exception {
		main = ShopHost.startShop();
		main.get().findViewById(R.id.header_login).performClick();
		// Lets the click's requests finish before reading which activity was started.
		ShopHost.settle();
		return ShopHost.follow(main.get(), LoginActivity.class);
	}

	/** Sign-up from the login screen; the terms are answered with `termsButton`. */
	private SignUpActivity signUp(LoginActivity login, int termsButton) {
		login.findViewById(R.id.btn_signup).performClick();
		ShopHost.settle();
		SignUpActivity signup = ShopHost.follow(login, SignUpActivity.class).get();
		// The terms are opened for a result. They are built and answered here, and the result is
		// handed back to the sign-up screen by hand.
		ShadowActivity.IntentForResult terms = shadowOf(signup).getNextStartedActivityForResult();
		LawActivity law = Robolectric.buildActivity(LawActivity.class, terms.intent).setup().get();
		// The accept and decline buttons are shown when the terms page is opened from sign-up.
		// When opened from settings they are hidden.
		assertEquals(View.VISIBLE, law.findViewById(R.id.lay_btns).getVisibility());
		law.findViewById(termsButton).performClick();
		shadowOf(signup).receiveResult(terms.intent, shadowOf(law).getResultCode(), null);
		return signup;
	}

	@Test
	public void signUpCreatesTheUserAndLogsIn() throws Exception {
		ActivityController<LoginActivity> login = openLogin();
		SignUpActivity signup = signUp(login.get(), R.id.btn_pack1);
		type(signup, R.id.edt_email, "new@example.com", R.id.edt_pw, "newpw1", R.id.edt_pw2, "newpw1", R.id.edt_name, "박새벽");
		signup.findViewById(R.id.btn_join).performClick();
		ShopHost.settle();

		JSONObject user = server.find("users", "email", "new@example.com");
		assertEquals("newpw1", user.getString("user_pw"));
		// The saved login index matches the server's new user, which means sign-up also logged the
		// user in.
		assertEquals(user.getInt("user_idx"), PreferData.getLoginIDX());
		assertEquals("newpw1", PreferData.getLoginPW());
		assertTrue(signup.isFinishing());
		// The login screen closes itself only when it resumes after the user has logged in.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void signUpStopsOnDeclinedTermsOrTakenEmail() throws Exception {
		LoginActivity login = openLogin().get();
		// Declining the terms closes the sign-up screen at once.
		assertTrue(signUp(login, R.id.btn_pack2).isFinishing());

		SignUpActivity signup = signUp(login, R.id.btn_pack1);
		// This address belongs to the server's existing account, so the server refuses the
		// sign-up.
		type(signup, R.id.edt_email, "user@example.com", R.id.edt_pw, "x1", R.id.edt_pw2, "x1", R.id.edt_name, "김하늘");
		signup.findViewById(R.id.btn_join).performClick();
		ShopHost.settle();
		assertEquals("이미 가입된 이메일입니다.", popupMessage(signup));
		assertFalse(signup.isFinishing());
		// -1 means no user is logged in.
		assertEquals(-1, PreferData.getLoginIDX());
		// The server still holds only the two accounts it started with, so the refused sign-up
		// added none.
		assertEquals(2, server.db.getJSONArray("users").length());
	}

	@Test
	public void findPasswordChecksTheAddressThenAsksTheServer() throws Exception {
		LoginActivity login = openLogin().get();
		login.findViewById(R.id.btn_findpw).performClick();
		FindPWActivity find = ShopHost.follow(login, FindPWActivity.class).get();

		// An address without "@" is rejected with a popup. The test's name and the later server
		// replies set this apart from the server's answers.
		type(find, R.id.txt_input_email, "user-example.com");
		find.findViewById(R.id.btn_findpw).performClick();
		ShopHost.settle();
		assertEquals("이메일주소를 정확히 넣어 주세요.", popupMessage(find));

		type(find, R.id.txt_input_email, "nobody@example.com");
		find.findViewById(R.id.btn_findpw).performClick();
		ShopHost.settle();
		assertEquals("가입되지 않은 이메일입니다.", popupMessage(find));
		// A failed lookup leaves the screen open for another try.
		assertFalse(find.isFinishing());

		type(find, R.id.txt_input_email, "user@example.com");
		find.findViewById(R.id.btn_findpw).performClick();
		ShopHost.settle();
		assertEquals("user@example.com 주소로 비밀번호 안내 메일을 보냈습니다.", popupMessage(find));
		// Only a successful request closes the screen.
		assertTrue(find.isFinishing());
	}

	/** The settings screen of the saved user, opened from the main screen. */
	private ActivityController<SettingActivity> openSettings() throws Exception {
		// Saved credentials make the shop log in by itself when it starts.
		PreferData.setLoginID("user@example.com");
		PreferData.setLoginPW("pass1234");
		main = ShopHost.startShop();
		main.get().findViewById(R.id.main_setting).performClick();
		ShopHost.settle();
		return ShopHost.follow(main.get(), SettingActivity.class);
	}

	@Test
	public void settingsLogOutAndShowTerms() throws Exception {
		SettingActivity setting = openSettings().get();
		assertEquals("로그아웃 (user@example.com)", ((TextView) setting.findViewById(R.id.txt_logout)).getText().toString());

		setting.findViewById(R.id.txt_law).performClick();
		LawActivity law = ShopHost.follow(setting, LawActivity.class).get();
		// Opened from settings, the terms page shows no accept or decline buttons.
		assertEquals(View.GONE, law.findViewById(R.id.lay_btns).getVisibility());

		setting.findViewById(R.id.txt_logout).performClick();
		// Cancelling the logout question keeps user 1 logged in.
		ShopHost.answerPopup(setting, R.id.btn_cancel);
		assertEquals(1, PreferData.getLoginIDX());
		setting.findViewById(R.id.txt_logout).performClick();
		ShopHost.answerPopup(setting, R.id.btn_ok);
		assertEquals(-1, PreferData.getLoginIDX());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void changePasswordIsCheckedByCodeAndServer() throws Exception {
		SettingActivity setting = openSettings().get();
		setting.findViewById(R.id.txt_changepw).performClick();
		ChangepwActivity change = ShopHost.follow(setting, ChangepwActivity.class).get();

		// Two different new passwords are caught with the app's own message string, before the
		// server is asked.
		type(change, R.id.edt_pw, "pass1234", R.id.edt_npw, "new1", R.id.edt_npw2, "new2");
		change.findViewById(R.id.btn_send).performClick();
		ShopHost.settle();
		assertEquals(change.getString(R.string.warning_change_notequalpw), popupMessage(change));

		type(change, R.id.edt_pw, "wrong", R.id.edt_npw, "new1", R.id.edt_npw2, "new1");
		change.findViewById(R.id.btn_send).performClick();
		ShopHost.settle();
		// A wrong current password is answered by the server, which keeps the old password.
		assertEquals("기존 비밀번호가 일치하지 않습니다.", popupMessage(change));
		assertFalse(change.isFinishing());
		assertEquals("pass1234", server.find("users", "user_idx", 1).getString("user_pw"));

		// Only the current password is retyped; the new-password fields still hold "new1" from the
		// previous try.
		type(change, R.id.edt_pw, "pass1234");
		change.findViewById(R.id.btn_send).performClick();
		ShopHost.settle();
		assertEquals("비밀번호가 변경되었습니다.", popupMessage(change));
		assertTrue(change.isFinishing());
		assertEquals("new1", server.find("users", "user_idx", 1).getString("user_pw"));
		// After the change the saved password follows the server, so the next automatic login uses
		// it.
		assertEquals("new1", PreferData.getLoginPW());
	}

	@Test
	public void deleteAccountOnlyWhenAgreed() throws Exception {
		ActivityController<SettingActivity> setting = openSettings();
		setting.get().findViewById(R.id.txt_leave).performClick();
		SettingDeleteActivity delete = ShopHost.follow(setting.get(), SettingDeleteActivity.class).get();

		// Without the agree button pressed, OK starts nothing.
		delete.findViewById(R.id.btn_ok).performClick();
		assertNull(shadowOf(delete).getNextStartedActivity());

		delete.findViewById(R.id.btn_agree).performClick();
		delete.findViewById(R.id.btn_ok).performClick();
		// The first popup asks for confirmation. After OK, a second popup reports the deletion.
		ShopHost.answerPopup(delete, R.id.btn_ok);
		assertEquals("회원 탈퇴가 완료되었습니다.", popupMessage(delete));
		assertTrue(delete.isFinishing());
		assertNull(server.find("users", "user_idx", 1));
		assertEquals(-1, PreferData.getLoginIDX());
		// The settings screen closes once it resumes with no user logged in.
		setting.pause().resume();
		assertTrue(setting.get().isFinishing());
	}
}
