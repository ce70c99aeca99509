/*
 * Drives the basket screen against the shop server's seeded albums. Each test logs in through
 * openBasket, taps views inside list rows, answers popups, and checks screen text and the server's
 * records. Selecting albums changes the sum shown. Buying asks for confirmation, then hands the
 * picks to AddressActivity through App's payData. Deleting removes albums on the server. For a
 * package user the sum shows how many albums the package still allows, and a selection beyond that
 * is refused.
 */
package com.telmetix.selfie.activity;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basket: its list (2117), selection with the package quota, delete (2110) and buy. */
public class ShopBasketTest extends ShopPayBase {
	@Test
	public void selectedAlbumsGoToCheckout() throws Exception {
		ShopBasket basket = openBasket("user@example.com", "pass1234");
		// The seeded user has two albums in the basket, and row 1 is album 102.
		assertEquals(2, count(basket, R.id.list_main));
		assertEquals("장바구니의 앨범은 30일 동안 보관됩니다.", text(basket, R.id.text_notice_detail));
		assertEquals("우리 아기", text(row(basket, R.id.list_main, 1), R.id.txt_item_title));

		row(basket, R.id.list_main, 1).findViewById(R.id.btn_use).performClick();
		ShopHost.settle();
		// Once row 1 is selected, the sum is that album's amount.
		assertEquals("19,800", text(basket, R.id.txt_sumprice));

		basket.findViewById(R.id.btn_select_buy).performClick();
		PopupActivity ask = ShopHost.answerPopup(basket, R.id.btn_ok);
		// The confirmation counts one album with an order quantity of 2, so it reads 1건(총2권).
		assertTrue(text(ask, R.id.txt_popup_msg).contains("1건(총2권)"));
		ShopHost.follow(basket, AddressActivity.class);
		// Only the selected album reaches payData, and its first field holds album_idx as text.
		assertEquals(1, App.getInstance().payData.size());
		assertEquals("102", App.getInstance().payData.get(0).getData(0));
		// The basket closes once checkout opens.
		assertTrue(basket.isFinishing());
	}

	@Test
	public void deletesSelectedAlbumsThenOneUntilEmpty() throws Exception {
		ShopBasket basket = openBasket("user@example.com", "pass1234");
		// Row 0 is album 101. The row is selected first so that the select-delete button has
		// something to drop.
		row(basket, R.id.list_main, 0).findViewById(R.id.btn_use).performClick();
		basket.findViewById(R.id.btn_select_delete).performClick();
		ShopHost.answerPopup(basket, R.id.btn_ok);
		assertNull(server.find("albums", "album_idx", 101));
		// The list is reloaded without the dropped album.
		assertEquals(1, count(basket, R.id.list_main));

		// The row's own delete button drops that one album without any selection.
		row(basket, R.id.list_main, 0).findViewById(R.id.btn_delete).performClick();
		ShopHost.answerPopup(basket, R.id.btn_ok);
		assertNull(server.find("albums", "album_idx", 102));
		// the empty basket says so and closes
		PopupActivity empty = ShopHost.answerPopup(basket, R.id.btn_ok);
		assertEquals("장바구니가 비어 있습니다.", text(empty, R.id.txt_popup_msg));
		assertTrue(basket.isFinishing());
	}

	@Test
	public void packageQuotaRefusesTooManyAlbums() throws Exception {
		// the package user (3 albums left) has two albums of 2 in the basket
		for (int idx = 201; idx <= 202; idx++)
			server.db.getJSONArray("albums").put(new JSONObject(server.find("albums", "album_idx", 102).toString()).put("album_idx", idx).put("user_idx", 2));
		ShopBasket basket = openBasket("pack@example.com", "pack1234");
		// With nothing selected, the sum shows the package's 3 remaining albums.
		assertEquals("3", text(basket, R.id.txt_sumprice));

		row(basket, R.id.list_main, 0).findViewById(R.id.btn_use).performClick();
		ShopHost.settle();
		// The first album takes 2, so 3 - 2 = 1 remains.
		assertEquals("1", text(basket, R.id.txt_sumprice));
		row(basket, R.id.list_main, 1).findViewById(R.id.btn_use).performClick();
		// The second album would need 2 more, but only 1 remains, so the selection is refused and
		// the sum stays at 1.
		PopupActivity refused = ShopHost.answerPopup(basket, R.id.btn_ok);
		assertEquals("현재 구매할 수 있는 수량을 초과하였습니다. 수량을 확인해 주세요.", text(refused, R.id.txt_popup_msg));
		assertEquals("1", text(basket, R.id.txt_sumprice));
		basket.findViewById(R.id.btn_select_buy).performClick();
		// Buying still counts only the first album. Cancel is answered so the order goes no
		// further.
		assertTrue(text(ShopHost.answerPopup(basket, R.id.btn_cancel), R.id.txt_popup_msg).contains("1건(총2권)"));
	}

	@Test
	public void packageUserBuyingWithoutTheListIsAskedToSelect() throws Exception {
		// the basket's list does not come
		server.on("/order/album.php", "ALBUM_ORDER_CART_LIST", (s, r) -> s.fail("2117", "잠시 후 다시 시도해 주세요."));
		ShopBasket basket = openBasket("pack@example.com", "pack1234");
		basket.findViewById(R.id.btn_select_buy).performClick();
		// The popup is checked through its started intent's msg extra rather than by answering it.
		assertEquals(basket.getString(R.string.noselect_msg), shadowOf(basket).getNextStartedActivity().getStringExtra("msg"));
	}
}
