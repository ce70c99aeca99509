/*
 * Tests the coupon screen over the shop server fixture from ShopPayBase. It reads the points line
 * and the coupon list, then registers a coupon number and dismisses the result popup. It checks
 * that the server now ties the coupon to user 1, and that entering the same number again gives the
 * already-registered message instead.
 */
package com.telmetix.selfie.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Coupons and points: points held (1101), the coupon list (1301) and a coupon number (1302). */
public class InsertCouponTest extends ShopPayBase {
	@Test
	public void showsPointsAndCouponsAndRegistersACouponNumberOnce() throws Exception {
		InsertCoupon coupons = open("user@example.com", "pass1234", R.id.menu_coupon, InsertCoupon.class);
		assertEquals("· 보유 포인트 : 3,000 point", text(coupons, R.id.txt_point));
		ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
		assertEquals(1, list.getAdapter().getCount());

		((EditText) coupons.findViewById(R.id.edt_coupon)).setText("WELCOME2016");
		coupons.findViewById(R.id.btn_coupon).performClick();
		ShopHost.settle();
		assertEquals("쿠폰이 등록되었습니다.", text(ShopHost.answerPopup(coupons, R.id.btn_ok), R.id.txt_popup_msg));
		// The list grows to 2 without reopening the screen.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, server.find("coupons", "coupon_no", "WELCOME2016").getInt("user_idx"));

		((EditText) coupons.findViewById(R.id.edt_coupon)).setText("WELCOME2016");
		coupons.findViewById(R.id.btn_coupon).performClick();
		ShopHost.settle();
		assertEquals("이미 등록된 쿠폰입니다.", text(ShopHost.answerPopup(coupons, R.id.btn_ok), R.id.txt_popup_msg));
	}
}
