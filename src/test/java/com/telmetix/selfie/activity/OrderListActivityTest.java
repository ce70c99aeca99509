/*
 * Drives the photo change of an ordered album under Robolectric against the test shop server, from
 * the order list through the order detail and its photo list to the photo edit screen, then checks
 * what the server recorded. openAskedPhoto is the shared step: it opens the first listed photo for
 * result, waits for its image to show and picks a generated gallery photo. It leaves the launching
 * request in `opened`, so a test can hand the edit screen's result back to the photo list. The
 * other tests cover an account with no orders, a save refused because the order changed meanwhile,
 * and an unknown order or a picked document that names no file.
 */
package com.telmetix.selfie.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo change of an ordered album: 2307, 2308, 2309, 2310, 2121 and 2311. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderListActivityTest extends ShopPayBase {
	/**
	 * The for-result request the photo list made when its first row was opened; openAskedPhoto
	 * sets it, and the first test reuses its intent so the returned result matches that request.
	 */
	ShadowActivity.IntentForResult opened;

	/** Opens the photo the shop asked about from the photo list, and picks a new one for it. */
	OrderPhotoModifyActivity openAskedPhoto(OrderPhotoListActivity photos) throws Exception {
		// Storage read and write are granted before the click, so the edit screen built from the
		// started intent begins with both allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		row(photos, R.id.photo_list, 0).findViewById(R.id.order_photo_detail_btn).performClick();
		// Robolectric records the started screen instead of launching it, so the edit screen is
		// built by hand from this intent.
		opened = shadowOf(photos).getNextStartedActivityForResult();
		OrderPhotoModifyActivity modify = Robolectric.buildActivity(OrderPhotoModifyActivity.class, opened.intent).setup().get();
		ShopHost.settle();
		// The pick waits until the current photo is shown in the image view.
		AlbumHost.until("the photo", () -> ((ImageView) modify.findViewById(R.id.modify_photo)).getDrawable() != null);
		// A 1200x1800 photo dated "2016:02:20 10:00:00" in EXIF form; the first test expects the
		// server to store it as "2016.02.20 10:00", with dots for colons in the date and the
		// seconds dropped.
		ShopBasketItemModifyTest.pick(modify, ShopBasketItemModifyTest.galleryPhoto(1200, 1800, "2016:02:20 10:00:00"));
		return modify;
	}

	@Test
	public void photoTheShopAskedAboutIsReplacedAndTheAlbumGoesToPrint() throws Exception {
		OrderListActivity orders = open("user@example.com", "pass1234", R.id.menu_order_list, OrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		// This account has two orders, and the first one's status text is the shop's photo check
		// request.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("사진 확인 요청", text(row, R.id.txt_status));
		row.findViewById(R.id.order_detail_btn).performClick();
		ShopHost.settle();

		OrderDetailActivity detail = ShopHost.follow(orders, OrderDetailActivity.class).get();
		assertEquals("졸업", text(detail, R.id.order_album_title));
		assertEquals("9,900", text(detail, R.id.ord_tot_price));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_album_chg_btn).getVisibility());
		detail.findViewById(R.id.order_album_chg_btn).performClick();
		OrderPhotoListActivity photos = ShopHost.follow(detail, OrderPhotoListActivity.class).get();
		ShopHost.settle();
		// The list holds one photo, the one the shop commented on, with that comment on its row.
		assertEquals(1, count(photos, R.id.photo_list));
		assertEquals("사진이 흐립니다. 다른 사진으로 바꿔 주세요.", text(row(photos, R.id.photo_list, 0), R.id.txt_comment));

		OrderPhotoModifyActivity modify = openAskedPhoto(photos);
		// The record is fetched before the save and read again after it, so the asserts expect the
		// save to change this same object: its check code from 240002 to 240003, plus its title
		// and date.
		JSONObject photo = server.find("albums", "album_idx", 104).getJSONArray("photos").getJSONObject(0);
		assertEquals("240002", photo.getString("check_stat_cd"));
		((EditText) modify.findViewById(R.id.modify_txt_gps)).setText("졸업식");
		modify.findViewById(R.id.modify_save_btn).performClick();
		// The edit screen finishing is taken as the sign that the upload has ended.
		AlbumHost.until("the upload", modify::isFinishing);
		assertEquals("240003", photo.getString("check_stat_cd"));
		assertEquals("졸업식", photo.getString("photo_title"));
		assertEquals("2016.02.20 10:00", photo.getString("album_date"));

		// Delivers the edit screen's result code and intent to the photo list, as a real return
		// would, using the intent of the request in `opened`.
		shadowOf(photos).receiveResult(opened.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		photos.findViewById(R.id.final_check_btn).performClick();
		ShopHost.settle();
		// OK on the final check popup leads back to the order list; the order's state then reads
		// 50010 and the user's ph_chg_req_ord_num reads 0.
		ShopHost.answerPopup(photos, R.id.btn_ok);
		ShopHost.follow(photos, OrderListActivity.class);
		assertEquals("50010", server.find("orders", "order_idx", "502").getString("ord_state_cd"));
		assertEquals(0, server.find("users", "user_idx", 1).getInt("ph_chg_req_ord_num"));
	}

	@Test
	public void withoutOrdersTheListSaysSoAndGoesHome() throws Exception {
		OrderListActivity orders = open("pack@example.com", "pack1234", R.id.menu_order_list, OrderListActivity.class);
		// With no orders the list shows a popup instead of rows; OK on it opens the main screen
		// and finishes the list.
		assertEquals("수정할 주문 앨범이 없습니다.", text(ShopHost.answerPopup(orders, R.id.btn_ok), R.id.txt_popup_msg));
		ShopHost.follow(orders, MainActivity.class);
		assertTrue(orders.isFinishing());
	}

	@Test
	public void refusedPhotoChangeIsNotTakenForDone() throws Exception {
		login("user@example.com", "pass1234");
		// the photo list, as the order's detail screen opens it
		OrderPhotoListActivity photos = Robolectric.buildActivity(OrderPhotoListActivity.class, new Intent(App.getInstance(), OrderPhotoListActivity.class)
				.putExtra("status_cd", "50009").putExtra("album_idx", "104").putExtra("order_idx", "502")).setup().get();
		ShopHost.settle();
		OrderPhotoModifyActivity modify = openAskedPhoto(photos);
		// meanwhile the shop closed the photo check
		server.find("orders", "order_idx", "502").put("ord_state_cd", "50010");
		modify.findViewById(R.id.modify_save_btn).performClick();
		// Waits for a started screen carrying "msg", the refusal popup; peek leaves it queued for
		// the read on the next line.
		AlbumHost.until("the refusal", () -> shadowOf(modify).peekNextStartedActivity().hasExtra("msg"));
		assertEquals("저장에 실패하였습니다. \n잠시후 다시 시도해 주세요.", shadowOf(modify).getNextStartedActivity().getStringExtra("msg"));
		// The screen stays open and the photo keeps check code 240002, so the refused save is not
		// taken for a finished change.
		assertFalse(modify.isFinishing());
		assertEquals("240002", server.find("albums", "album_idx", 104).getJSONArray("photos").getJSONObject(0).getString("check_stat_cd"));
	}

	@Test
	public void refusedPhotoListOrAPhotoNamingNoFileLeavesTheScreensUsable() throws Exception {
		login("user@example.com", "pass1234");
		// A base intent that each screen copies, adding its own order_idx: 999, which the server
		// does not know, and 502, which it does.
		Intent list = new Intent(App.getInstance(), OrderPhotoListActivity.class).putExtra("status_cd", "50009").putExtra("album_idx", "104");
		OrderPhotoListActivity refused = Robolectric.buildActivity(OrderPhotoListActivity.class, new Intent(list).putExtra("order_idx", "999")).setup().get();
		ShopHost.settle();
		assertEquals("주문 정보가 없습니다.", text(ShopHost.answerPopup(refused, R.id.btn_ok), R.id.txt_popup_msg));
		// After the refusal popup the progress dialog must not be left showing.
		assertFalse(refused.progDailog.isShowing());

		OrderPhotoListActivity photos = Robolectric.buildActivity(OrderPhotoListActivity.class, new Intent(list).putExtra("order_idx", "502")).setup().get();
		ShopHost.settle();
		// These are the steps of openAskedPhoto up to the pick, which here uses a document URI
		// instead of a gallery photo.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		row(photos, R.id.photo_list, 0).findViewById(R.id.order_photo_detail_btn).performClick();
		OrderPhotoModifyActivity modify = Robolectric.buildActivity(OrderPhotoModifyActivity.class, shadowOf(photos).getNextStartedActivityForResult().intent).setup().get();
		ShopHost.settle();
		AlbumHost.until("the photo", () -> ((ImageView) modify.findViewById(R.id.modify_photo)).getDrawable() != null);
		// The Documents provider answers with a display name and no file path.
		Robolectric.setupContentProvider(ShopBasketItemModifyTest.Documents.class, "test.documents");
		ShopBasketItemModifyTest.pick(modify, Uri.parse("content://test.documents/photo/7"));
		// The edit screen answers such a pick with a popup and stays open.
		assertEquals("선택하신 사진을 불러올 수 없습니다.", shadowOf(modify).getNextStartedActivity().getStringExtra("msg"));
		assertFalse(modify.isFinishing());
	}
}
