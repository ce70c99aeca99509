/*
 * Tests the order list screen against the shop server fixture inherited from ShopPayBase. Stored
 * orders are edited with server.find before open is called, so the loaded list shows those states.
 * The test then reads the rows the list adapter builds and follows their clicks into the tracking
 * web page and the address form. At the end it reads the stored order again to check that the
 * form's change reached the server.
 */
package com.telmetix.selfie.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and delivery: the order list (2304), the tracking page and an address change (2306). */
public class BuyItemActivityTest extends ShopPayBase {
	@Test
	public void ordersShowTheirDeliveryAndTakeANewAddress() throws Exception {
		// the newer order waits for its bank transfer
		server.find("orders", "order_idx", "502").put("shipping_state_code", "3").put("shipping_state", "입금대기");
		BuyItemActivity orders = open("user@example.com", "pass1234", R.id.menu_check_order, BuyItemActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.list_main);
		// Both orders come back. Position 0 is order 502, just set waiting, and position 1 is the
		// shipped one; the rest of the test relies on this order.
		assertEquals(2, list.getAdapter().getCount());

		// the shipped order: its carrier and number, and its tracking page
		View shipped = list.getAdapter().getView(1, null, list);
		assertEquals("한빛택배 : 612345678901", text(shipped, R.id.txt_number));
		// The shipped row hides its config button, while the waiting row below uses the same
		// button to open the address change.
		assertEquals(View.GONE, shipped.findViewById(R.id.btn_config).getVisibility());
		shipped.performClick();
		SelfActivity track = ShopHost.follow(orders, SelfActivity.class).get();
		assertEquals("택배 운송장 조회", text(track, R.id.txt_title));
		// The tracking URL is the server base plus the same waybill number shown in the row's
		// text.
		assertEquals(server.base() + "/delivery/track.php?no=612345678901",
				shadowOf((WebView) track.findViewById(R.id.web_main)).getLastLoadedUrl());

		// the order waiting for its deposit shows what to send where, and takes a new address
		View waiting = list.getAdapter().getView(0, null, list);
		assertEquals("입금요청액 : 12,400원\n은행명 : 한빛은행 123-456-789012\n포토앨범", text(waiting, R.id.txt_cost));
		waiting.findViewById(R.id.btn_config).performClick();
		AddressActivity2 change = ShopHost.follow(orders, AddressActivity2.class).get();
		// Settles pending work before the form's fields are read, so they hold the order's loaded
		// values.
		ShopHost.settle();
		assertEquals("배송정보수정", text(change, R.id.txt_title));
		assertEquals("김하늘", text(change, R.id.edt_name));
		// The base's findAddress searches for the keyword and picks result 0; that result's zip
		// code is checked on the server below.
		findAddress(change, R.id.btn_oldadd, "정동", 0);
		assertEquals("서울 중구 정동 5-1", text(change, R.id.edt_address1));
		((EditText) change.findViewById(R.id.edt_address2)).setText("별관 3층");
		change.findViewById(R.id.btn_pay).performClick();
		ShopHost.settle();
		// The success message travels as the "msg" extra of the next started activity, and the
		// form finishes itself.
		assertEquals("배송지 정보가 수정되었습니다.", shadowOf(change).getNextStartedActivity().getStringExtra("msg"));
		assertTrue(change.isFinishing());
		// Reads back from the fixture: the zip from the chosen search result and the typed second
		// line were both stored on order 502.
		JSONObject order = server.find("orders", "order_idx", "502");
		assertEquals("04519", order.getString("user_zipcode"));
		assertEquals("별관 3층", order.getString("user_address2"));
	}

	@Test
	public void addressChangeOfAnOlderOrderStartsFromItsOwnAddress() throws Exception {
		// Gives order 501 state 0 and its own name and detail line, so the form's prefill can be
		// told apart from the other order's.
		server.find("orders", "order_idx", "501").put("shipping_state_code", "0").put("user_name", "이바다").put("user_address2", "2층");
		BuyItemActivity orders = open("user@example.com", "pass1234", R.id.menu_check_order, BuyItemActivity.class);
		// In this test row 1 is order 501.
		row(orders, R.id.list_main, 1).findViewById(R.id.btn_config).performClick();
		AddressActivity2 change = ShopHost.follow(orders, AddressActivity2.class).get();
		ShopHost.settle();
		assertEquals("이바다", text(change, R.id.edt_name));
		assertEquals("2층", text(change, R.id.edt_address2));
	}
}
