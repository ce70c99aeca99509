/*
 * Drives the checkout screen against the test shop server. checkout() signs in, marks one basket
 * row and follows the buy flow to AddressActivity; pay() runs the payment-option screen and hands
 * its result back to the form. The tests check the form's totals after points and coupons, then
 * the records the server holds: orders, album states, point balances, coupons and package counts.
 * The gateway helpers fetch the payment page themselves and pass the JSON it embeds to the page's
 * bridge. The order index in finalpay.getData(11) ties the app's state to the server's order
 * record.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout: the form, the server's prices, and each way to pay. */
public class AddressActivityTest extends ShopPayBase {
	/** Buys basket row `row` of the first user and lands on the checkout form. */
	static AddressActivity checkout(int row) throws Exception {
		ShopBasket basket = openBasket("user@example.com", "pass1234");
		row(basket, R.id.list_main, row).findViewById(R.id.btn_use).performClick();
		// Settling after marking the row lets the click's queued work run before the buy button is
		// pressed.
		ShopHost.settle();
		basket.findViewById(R.id.btn_select_buy).performClick();
		// The buy button asks for confirmation in a popup, and only its OK leads on to the form.
		ShopHost.answerPopup(basket, R.id.btn_ok);
		AddressActivity form = ShopHost.follow(basket, AddressActivity.class).get();
		// This second settle lets the form fill in its fields and prices from the server before
		// the caller reads them.
		ShopHost.settle();
		return form;
	}

	/** Pays on the form by the payment option `option` (txt_cash, txt_pay_card, txt_bankbook). */
	static void pay(Activity form, int option) {
		form.findViewById(R.id.btn_pay).performClick();
		ShopHost.settle();
		// btn_pay starts the option screen for a result, and the shadow only records that intent,
		// so the test builds the screen itself from the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		PayOption choose = Robolectric.buildActivity(PayOption.class, asked.intent).setup().get();
		// Checking this label makes sure the screen just built is the option list before an option
		// is clicked.
		assertEquals("무통장 입금", text(choose, R.id.txt_bankbook));
		choose.findViewById(option).performClick();
		// The option screen's result code goes back with no data intent, the path the form's
		// onActivityResult takes when a real screen finishes.
		shadowOf(form).receiveResult(asked.intent, shadowOf(choose).getResultCode(), null);
		ShopHost.settle();
	}

	@Test
	public void bankTransferWithPointsAndCouponWaitsForTheDeposit() throws Exception {
		AddressActivity form = checkout(0);
		// filled from the last order, priced by the server: 12,400 and 2,500 shipping
		assertEquals("김하늘", text(form, R.id.edt_buyname));
		assertEquals("서울 중구 세종대로 110", text(form, R.id.edt_address1));
		// 14900 is 12400 for the album plus 2500 shipping.
		assertEquals("14900", text(form, R.id.txt_priceall));

		// The street search lists two addresses, and the chosen one fills the postcode that later
		// appears as the order's user_zipcode.
		findAddress(form, R.id.btn_newadd, "세종대로", 1);
		assertEquals(2, count(form, R.id.list_address));
		assertEquals("04519", text(form, R.id.edt_post));
		((EditText) form.findViewById(R.id.edt_address2)).setText("2층");

		((EditText) form.findViewById(R.id.edt_point)).setText("1000");
		// Typed points count only after btn_point: 14900 - 1000 = 13900.
		form.findViewById(R.id.btn_point).performClick();
		ShopHost.settle();
		assertEquals("13900", text(form, R.id.txt_priceall));
		form.findViewById(R.id.lay_coupon2).performClick();
		ListView coupons = (ListView) form.findViewById(R.id.list_coupon);
		assertEquals(2, coupons.getAdapter().getCount());
		// getView builds the second coupon row, and clicking it selects that coupon; the total
		// drops from 13900 to 9400, which is 4500 less.
		coupons.getAdapter().getView(1, null, coupons).performClick();
		ShopHost.settle();
		assertEquals("첫 앨범 할인", text(form, R.id.txt_coupon));
		assertEquals("9400", text(form, R.id.txt_priceall));

		pay(form, R.id.txt_bankbook);
		BookBankActivity bank = ShopHost.follow(form, BookBankActivity.class).get();
		// finalpay.getData(11) holds the index of the order the app placed, and it is used to look
		// up the server's record.
		String idx = App.getInstance().finalpay.getData(11);
		JSONObject order = server.find("orders", "order_idx", idx);
		// The bank screen's text shows the amount with a thousands separator and the server's
		// order number.
		assertTrue(text(bank, R.id.txt_bankinfo).contains("9,400"));
		assertTrue(text(bank, R.id.txt_bankinfo).contains(order.getString("order_no")));
		assertEquals("한빛은행 123-456-789012 포토앨범", text(bank, R.id.txt_bankname));
		((EditText) bank.findViewById(R.id.edt_username)).setText("김하늘");
		bank.findViewById(R.id.btn_ok).performClick();
		ShopHost.settle();
		// Sending the depositor's name raises a popup, and its OK finishes the bank screen.
		ShopHost.answerPopup(bank, R.id.btn_ok);
		assertTrue(bank.isFinishing());

		assertEquals("3", order.getString("shipping_state_code"));
		assertEquals("9400", order.getString("pg_cost"));
		assertEquals("04519", order.getString("user_zipcode"));
		assertEquals("ordered", server.find("albums", "album_idx", 101).getString("state"));
		// The user had 3,000 points and spent 1000, which leaves 2000; the coupon is now marked
		// used.
		assertEquals(2000, server.find("users", "user_idx", 1).getInt("balance_point"));
		assertEquals("1", server.find("coupons", "coupon_no", "CP1000").getString("used_type"));
	}

	/** The gateway page's answer: the JSON it hands to the app's ANDPAY bridge. */
	static String gateway(String url) throws Exception {
		// The page is read over HTTP straight from the test server, not through the WebView.
		try (InputStream in = new URL(url).openStream()) {
			// The greedy body runs to the last "});" on the line, so braces nested inside the
			// object stay in the match; "." stops at a line break, so the literal must sit on one
			// line.
			Matcher m = Pattern.compile("var result = (\\{.*\\});").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	/**
	 * Opens the gateway page by the intent `open` and does what the page does (Robolectric runs no
	 * JavaScript): hands the result the page embeds to the ANDPAY bridge. Returns the result screen.
	 */
	static PayResult payOnGateway(ShopServer server, Intent open) throws Exception {
		PayCashActivity pg = Robolectric.buildActivity(PayCashActivity.class, open).setup().get();
		WebView web = (WebView) pg.findViewById(R.id.web_main);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must carry the same order index the app stored, so the page answers for this
		// order.
		assertTrue(url, url.startsWith(server.base() + "/pg/pg_phone.php?order_idx=" + App.getInstance().finalpay.getData(11) + "&user_idx="));
		Object bridge = shadowOf(web).getJavascriptInterface("ANDPAY");
		// finishApp is looked up on the bridge's runtime class, and setAccessible lets the call
		// through whatever the method's access modifier is.
		Method finish = bridge.getClass().getDeclaredMethod("finishApp", String.class);
		finish.setAccessible(true);
		finish.invoke(bridge, gateway(url));
		// Idling the main looper runs whatever the bridge posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pg.isFinishing());
		return ShopHost.follow(pg, PayResult.class).get();
	}

	@Test
	public void gatewayPageAnswersUnpaidUnlessTheOrderWasPaid() throws Exception {
		AddressActivity form = checkout(1);
		assertEquals("22300", text(form, R.id.txt_priceall));
		pay(form, R.id.txt_cash);
		// The cash option starts the gateway screen as a plain start, not for a result.
		Intent page = shadowOf(form).getNextStartedActivity();
		// While the order is unpaid, the page's result leads to the failure screen.
		PayResult failed = payOnGateway(server, page);
		assertEquals("결제 실패", text(failed, R.id.txt_title));
		// not paid: the album stays in the basket and no order shows
		assertEquals("cart", server.find("albums", "album_idx", 102).getString("state"));

		JSONObject order = server.find("orders", "order_idx", App.getInstance().finalpay.getData(11));
		// This marks the stored order paid and replays the same intent, so the page now reports
		// success.
		order.put("paid", "Y");
		PayResult paid = payOnGateway(server, page);
		assertEquals("결제 완료", text(paid, R.id.txt_title));
		// 22300 is 19800 for this row plus 2500 shipping.
		assertTrue(text(paid, R.id.txt_msg2).contains("결제 금액 : 22300"));
		assertEquals("ordered", server.find("albums", "album_idx", 102).getString("state"));
		assertEquals("0", order.getString("shipping_state_code"));
	}

	@Test
	public void ordersCoveredByPointsAreFreeAndGoToTheOrders() throws Exception {
		// The balance is raised from 3,000 so that points can cover the whole 22300.
		server.find("users", "user_idx", 1).put("balance_point", 50000);
		AddressActivity form = checkout(1);
		((EditText) form.findViewById(R.id.edt_point)).setText("22300");
		form.findViewById(R.id.btn_point).performClick();
		ShopHost.settle();
		assertEquals("0", text(form, R.id.txt_priceall));
		// With nothing left to pay, btn_pay skips the option screen and opens the order list.
		form.findViewById(R.id.btn_pay).performClick();
		ShopHost.settle();
		BuyItemActivity orders = ShopHost.follow(form, BuyItemActivity.class).get();
		ShopHost.settle();
		ListView list = (ListView) orders.findViewById(R.id.list_main);
		assertEquals("우리 아기", text(list.getAdapter().getView(0, null, list), R.id.txt_title));
		// 50000 - 22300 = 27700.
		assertEquals(27700, server.find("users", "user_idx", 1).getInt("balance_point"));
	}

	@Test
	public void pointsForTheGoodsLeaveTheShippingToPayOnTheGateway() throws Exception {
		server.find("users", "user_idx", 1).put("balance_point", 50000);
		AddressActivity form = checkout(1);
		((EditText) form.findViewById(R.id.edt_point)).setText("19800");
		form.findViewById(R.id.btn_point).performClick();
		ShopHost.settle();
		// 22300 - 19800 = 2500, which is the shipping, and the gateway then charges it.
		assertEquals("2500", text(form, R.id.txt_priceall));
		pay(form, R.id.txt_cash);
		// The order is marked paid before the page is opened, so the result screen reports
		// success.
		server.find("orders", "order_idx", App.getInstance().finalpay.getData(11)).put("paid", "Y");
		PayResult paid = payOnGateway(server, shadowOf(form).getNextStartedActivity());
		assertTrue(text(paid, R.id.txt_msg2).contains("결제 금액 : 2500"));
	}

	@Test
	public void typedPointsCountOnlyOnceApplied() throws Exception {
		AddressActivity form = checkout(1);
		// typed but not applied, and more than the 3,000 points the user has
		((EditText) form.findViewById(R.id.edt_point)).setText("5000");
		pay(form, R.id.txt_cash);
		JSONObject order = server.find("orders", "order_idx", App.getInstance().finalpay.getData(11));
		// The typed 5000 was never applied with btn_point, so the whole 22300 goes to the gateway
		// and no points are recorded.
		assertEquals("22300", order.getString("pg_cost"));
		assertEquals("0", order.getString("point_cost"));
	}

	@Test
	public void orderOnAPackageIsPaidByThePackage() throws Exception {
		// A copy of album 102 stored as 201 for user 2 gives the package user something in the
		// basket.
		server.db.getJSONArray("albums").put(new JSONObject(server.find("albums", "album_idx", 102).toString()).put("album_idx", 201).put("user_idx", 2));
		ShopBasket basket = openBasket("pack@example.com", "pack1234");
		row(basket, R.id.list_main, 0).findViewById(R.id.btn_use).performClick();
		basket.findViewById(R.id.btn_select_buy).performClick();
		ShopHost.answerPopup(basket, R.id.btn_ok);
		AddressActivity form = ShopHost.follow(basket, AddressActivity.class).get();
		ShopHost.settle();
		// For the package user the pay button reads as a plain order and the coupon row is hidden.
		assertEquals("주문하기", text(form, R.id.btn_pay));
		assertEquals(View.GONE, form.findViewById(R.id.lay_coupon).getVisibility());
		((EditText) form.findViewById(R.id.edt_name)).setText("이바다");
		((EditText) form.findViewById(R.id.edt_phone)).setText("010-2222-3333");
		((EditText) form.findViewById(R.id.edt_address2)).setText("101호");
		// btn_pay opens the result screen directly, with no option screen or gateway.
		form.findViewById(R.id.btn_pay).performClick();
		ShopHost.settle();
		PayResult done = ShopHost.follow(form, PayResult.class).get();
		assertEquals("결제 완료", text(done, R.id.txt_title));
		// getData(10) holds the order number the result screen shows.
		assertTrue(text(done, R.id.txt_msg2).startsWith("주문번호 : " + App.getInstance().finalpay.getData(10)));
		assertEquals("1", server.find("users", "user_idx", 2).getString("package_balance_count"));
		assertEquals("ordered", server.find("albums", "album_idx", 201).getString("state"));
	}
}
