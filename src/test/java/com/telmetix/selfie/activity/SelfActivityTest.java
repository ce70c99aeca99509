/*
 * Covers the package screen: a package bought from the main screen's event banner, checkout in
 * pack mode paid in cash through the payment gateway, and the screen's movie mode. The first test
 * marks the package paid on the server before the gateway returns. It then checks the result
 * screen and that the user's record now holds the package with a balance of 10. The second test
 * checks the player page that movie mode loads into the web view.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a package: the package screen, checkout in pack mode (2201) and its payment. */
public class SelfActivityTest extends ShopPayBase {
	@Test
	public void packagePaidOnTheGatewayBecomesTheUsers() throws Exception {
		MainActivity main = login("user@example.com", "pass1234");
		// the package banner's event page opens the package screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((ViewPager) main.findViewById(R.id.main_event_pager)).getChildAt(0).performClick();
		EventActivity event = ShopHost.follow(main, EventActivity.class).get();
		View page = ((ViewPager) event.findViewById(R.id.event_detail_pager)).getChildAt(0);
		page.findViewById(R.id.event_launch).performClick();
		SelfActivity self = ShopHost.follow(event, SelfActivity.class).get();
		self.findViewById(R.id.btn_pack2).performClick();
		AddressActivity form = ShopHost.follow(self, AddressActivity.class).get();
		ShopHost.settle();
		assertEquals("결제정보입력", text(form, R.id.txt_title));
		// In pack mode the form hides the user info section and shows the price, 99000, without a
		// thousands separator.
		assertEquals(View.GONE, form.findViewById(R.id.lay_user_info).getVisibility());
		assertEquals("99000", text(form, R.id.txt_priceall));

		AddressActivityTest.pay(form, R.id.txt_cash);
		Intent gateway = shadowOf(form).getNextStartedActivity();
		// The package record is found by the index the app keeps in finalpay's field 11, and it is
		// marked paid before payOnGateway returns from the gateway.
		JSONObject pack = server.find("packages", "package_idx", App.getInstance().finalpay.getData(11));
		assertEquals("10", pack.getString("package_code"));
		pack.put("paid", "Y");
		PayResult result = AddressActivityTest.payOnGateway(server, gateway);
		assertEquals("결제 완료", text(result, R.id.txt_title));
		assertTrue(text(result, R.id.txt_msg2).contains("패키지명 : 프리미엄 패키지 10권"));
		JSONObject user = server.find("users", "user_idx", 1);
		assertEquals(pack.getString("package_idx"), user.getString("package_idx"));
		// The user's record takes the package's index and a balance of 10.
		assertEquals("10", user.getString("package_balance_count"));
	}

	@Test
	public void movieModeLoadsThePlayerPageOfTheSavedVideo() throws Exception {
		login("user@example.com", "pass1234");
		// The "movie" extra switches the screen to its video page.
		SelfActivity self = Robolectric.buildActivity(SelfActivity.class,
				new Intent(App.getInstance(), SelfActivity.class).putExtra("movie", true)).setup().get();
		assertEquals("미소앨범 홍보영상 보기", text(self, R.id.txt_title));
		// getLastLoadData gives the HTML passed to the web view, which must load the player script
		// and set up the player with the video id promo01.
		String page = shadowOf((WebView) self.findViewById(R.id.web_main)).getLastLoadData().data;
		assertTrue(page, page.startsWith("<html> <body> <div id=\"player\"></div> <script src=\"https://www.youtube.com/iframe_api\"></script>"));
		assertTrue(page, page.contains("new YT.Player('player', { videoId: 'promo01', events: { 'onReady': onPlayerReady } });"));
	}
}
