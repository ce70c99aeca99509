package com.telmetix.selfie.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;


/** Base of the basket, checkout, order and coupon tests: a fresh stand-in server per test, and the steps they share. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopPayBase {
	/**
	 * A new server is started per test, so changes to its data never leak into the next test.
	 */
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

	/** Starts the shop as the saved user and returns its main screen. */
	static MainActivity login(String email, String pw) throws Exception {
		// The login is saved before the shop starts, so the shop starts as this user.
		PreferData.setLoginID(email);
		PreferData.setLoginPW(pw);
		return ShopHost.startShop().get();
	}

	/** Starts the shop as the saved user and opens `screen` by the main screen's view `viewId`. */
	static <T extends Activity> T open(String email, String pw, int viewId, Class<T> screen) throws Exception {
		MainActivity main = login(email, pw);
		main.findViewById(viewId).performClick();
		// The app is settled before following, so the click has started the next screen.
		ShopHost.settle();
		T opened = ShopHost.follow(main, screen).get();
		// Settled again, so the opened screen has loaded its data (e.g. the basket list) before
		// the test reads it.
		ShopHost.settle();
		return opened;
	}

	static ShopBasket openBasket(String email, String pw) throws Exception {
		return open(email, pw, R.id.header_basket, ShopBasket.class);
	}

	/** Row `position` of a list, as the list shows it. */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// A new row view is built on every call because there is no view to reuse. Do not hold a
		// row across a list change; fetch it again.
		return list.getAdapter().getView(position, null, list);
	}

	/** Looks an address up on a delivery form by the search button `searchBy`, and picks row `row` of what it found. */
	static void findAddress(Activity form, int searchBy, String word, int row) {
		form.findViewById(searchBy).performClick();
		((EditText) form.findViewById(R.id.edt_search)).setText(word);
		form.findViewById(R.id.btn_search).performClick();
		// The result list is filled only after settling, so the row cannot be picked before this.
		ShopHost.settle();
		row(form, R.id.list_address, row).performClick();
	}

	static int count(Activity a, int listId) {
		// This is the adapter's count, not the number of rows drawn on screen.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
