/*
 * Tests a basket album's edit screen and the photo screens it leads to, against the test shop
 * server, mostly on album 101. The helpers go one step further each: openEdit opens the first
 * album's edit screen for result, openList goes on to its photo grid, and openPhoto opens one
 * photo's edit screen once its download thread has ended. galleryPhoto writes a dated JPEG that
 * the Gallery provider serves, and pick and crop feed an edit screen the results the gallery and
 * the crop screen would send; OrderListActivityTest reuses them. The tests check saved titles,
 * covers, counts and photos on the server, and that refused saves, empty or vanished albums and
 * unreadable picks leave the screens usable.
 */
package com.telmetix.selfie.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A basket album's edit screen: title, cover and count (2118), and its photos (2119, 2120). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopBasketItemModifyTest extends ShopPayBase {
	/**
	 * Kept so that a test can hand the edit screen's result back to the basket.
	 */
	ShopBasket basket;
	/**
	 * The request that opened the edit screen; receiveResult needs its intent.
	 */
	ShadowActivity.IntentForResult asked;
	/** Opens the edit screen of the basket's first album, 101 "제주 여행". */
	ShopBasketItemModify openEdit() throws Exception {
		basket = openBasket("user@example.com", "pass1234");
		row(basket, R.id.list_main, 0).findViewById(R.id.btn_modify).performClick();
		asked = shadowOf(basket).getNextStartedActivityForResult();
		ShopBasketItemModify edit = Robolectric.buildActivity(ShopBasketItemModify.class, asked.intent).setup().get();
		ShopHost.settle();
		return edit;
	}

	static Bitmap image(String url) throws Exception {
		// Fetches and decodes a saved image from its URL, so a test can check its size and pixels.
		return BitmapFactory.decodeStream(new URL(url).openStream());
	}

	@Test
	public void savesTitleCoverAndCountWithANewTitleCover() throws Exception {
		ShopBasketItemModify edit = openEdit();
		assertEquals("클래식", text(edit, R.id.basket_item_cover_name));
		((EditText) edit.findViewById(R.id.basket_title_edit)).setText("제주의 여름");
		// One plus takes the count to 2, saved as ord_qutty "2", and the shown price to 24,800.
		edit.findViewById(R.id.basket_button_plus).performClick();
		assertEquals("24,800", text(edit, R.id.basket_mod_price_value));
		edit.findViewById(R.id.basket_item_change_cover_button).performClick();
		ListView covers = (ListView) edit.findViewById(R.id.basket_mod_cover_list);
		// the first cover heads the list, the others follow three to a row
		covers.getAdapter().getView(1, null, covers).findViewById(R.id.img_photo2).performClick();
		// The second image on list row 1 is the cover named "숲", saved as cover_idx "3".
		assertEquals("숲", text(edit, R.id.basket_item_cover_name));

		edit.findViewById(R.id.basket_mod_save).performClick();
		// Save asks for confirmation first. OK starts the save, whose end shows as the screen
		// finishing with result 1.
		ShopHost.answerPopup(edit, R.id.btn_ok);
		AlbumHost.until("the save", edit::isFinishing);
		assertEquals(1, shadowOf(edit).getResultCode());
		JSONObject album = server.find("albums", "album_idx", 101);
		assertEquals("제주의 여름", album.getString("title"));
		// The subtitle, which was not edited, is kept as it was.
		assertEquals("2016 여름", album.getString("sub_title"));
		assertEquals("3", album.getString("cover_idx"));
		assertEquals("2", album.getString("ord_qutty"));
		Bitmap cover = image(album.getString("title_image"));
		// The saved title image is 2010 by 1200 pixels.
		assertEquals(2010, cover.getWidth());
		assertEquals(1200, cover.getHeight());

		// Result 1 makes the basket reload, show a success popup and list the new title.
		shadowOf(basket).receiveResult(asked.intent, 1, null);
		ShopHost.settle();
		assertEquals("수정을 성공적으로 완료했습니다.", shadowOf(basket).getNextStartedActivity().getStringExtra("msg"));
		assertEquals("제주의 여름", text(row(basket, R.id.list_main, 0), R.id.txt_item_title));
	}

	/** The phone's gallery: a picked photo's row names the file it is stored in. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets one row whose DATA column is the URI's path, so a URI made from a
		 * file's path leads back to that file.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Insert, delete and update change nothing, since the tests only read from this provider.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A document provider: its rows name a picked photo but no file. */
	public static class Documents extends Gallery {
		/**
		 * The row has only a display name, the last path segment, and no DATA column, so no file
		 * path can be read from it.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}
	}

	/** A photo in the gallery, taken at `date` (EXIF form), and its content URI. */
	static Uri galleryPhoto(int w, int h, String date) throws Exception {
		// Registers Gallery under the authority that the returned URI uses.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		File file = File.createTempFile("picked", ".jpg");
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid blue fill, rgb 30, 136, 229, lets a test find the photo in a print by colour:
		// red 30 is below 60 and blue 229 is above 200.
		bm.eraseColor(Color.rgb(30, 136, 229));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The date goes into the file's EXIF DateTime; an edit screen shows "2016:08:15 09:30:00"
		// as "2016.08.15 09:30".
		exif.setAttribute(ExifInterface.TAG_DATETIME, date);
		exif.saveAttributes();
		// the app's folder on the storage, where edited photos are kept
		new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name)).mkdirs();
		// The file's path becomes the URI's path, and Gallery.query hands that path back.
		return Uri.parse("content://test.gallery" + file.getPath());
	}

	/** Picks `photo` in the gallery for the photo edit screen `modify`. */
	static void pick(Activity modify, Uri photo) {
		modify.findViewById(R.id.modify_photo_select).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(modify).getNextStartedActivityForResult();
		// The select button must ask for a picked item with ACTION_GET_CONTENT; the pick is then
		// answered directly with RESULT_OK and the photo URI as data.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(modify).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	/** Crops the picked photo on the crop screen the photo edit screen `modify` opens. */
	static void crop(Activity modify) throws Exception {
		modify.findViewById(R.id.modify_edit_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(modify).getNextStartedActivityForResult();
		// The crop screen is built from the intent the edit screen started, saved, and awaited
		// until it finishes, and its result is passed back under the same request.
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, asked.intent).setup().get();
		crop.findViewById(R.id.btn_save).performClick();
		AlbumHost.until("the crop", crop::isFinishing);
		shadowOf(modify).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void replacesOnePhotoWithAPickedOne() throws Exception {
		CartPhotoListActivity photos = openList();
		GridView grid = (GridView) photos.findViewById(R.id.photo_list);
		// The grid holds album 101's two photos, and each cell shows its number as "n/2".
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("1/2", text(cell, R.id.photo_num));
		assertNotNull(((ImageView) cell.findViewById(R.id.img_photo)).getDrawable());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		cell.findViewById(R.id.adapter_layout).performClick();
		ShadowActivity.IntentForResult open = shadowOf(photos).getNextStartedActivityForResult();
		CartPhotoModifyActivity modify = Robolectric.buildActivity(CartPhotoModifyActivity.class, open.intent).setup().get();
		AlbumHost.until("the photo", () -> ((ImageView) modify.findViewById(R.id.modify_photo)).getDrawable() != null);
		assertEquals("성산", text(modify, R.id.modify_txt_gps));

		pick(modify, galleryPhoto(2000, 1000, "2016:08:15 09:30:00"));
		// Picking a photo shows the save button and fills in the date from the photo's EXIF.
		assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_save_btn).getVisibility());
		assertEquals("2016.08.15 09:30", text(modify, R.id.modify_txt_time));
		modify.findViewById(R.id.btn_scale_one_by_one).performClick();
		crop(modify);
		// the date can be left off the print and put back
		modify.findViewById(R.id.modify_txt_time).performClick();
		assertEquals("", text(modify, R.id.modify_txt_time));
		// A second tap brings the date back, so the saved album_date is still set.
		modify.findViewById(R.id.modify_txt_time).performClick();
		((EditText) modify.findViewById(R.id.modify_txt_gps)).setText("광안리");
		modify.findViewById(R.id.modify_save_btn).performClick();
		AlbumHost.until("the upload", modify::isFinishing);

		JSONObject photo = server.find("albums", "album_idx", 101).getJSONArray("photos").getJSONObject(0);
		assertEquals("광안리", photo.getString("photo_title"));
		assertEquals("2016.08.15 09:30", photo.getString("album_date"));
		// server.url turns the stored image path into a URL the test can fetch.
		Bitmap print = image(server.url(photo.getString("image")));
		// The print is 1200 by 2010, the title image's size turned upright.
		assertEquals(1200, print.getWidth());
		assertEquals(2010, print.getHeight());
		// the picked photo (blue) fills the print below its caption band
		int px = print.getPixel(600, 1100);
		assertTrue(Color.red(px) < 60 && Color.blue(px) > 200);

		// Once the result goes back, the grid's first cell is redrawn; the wait checks one pixel's
		// blue channel for the new photo.
		shadowOf(photos).receiveResult(open.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		AlbumHost.until("the new photo", () -> Color.blue(((android.graphics.drawable.BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.img_photo)).getDrawable()).getBitmap().getPixel(100, 100)) > 200);
	}

	@Test
	public void albumWithoutPhotosOrGoneFromTheServerDoesNotKeepLoading() throws Exception {
		// An album whose photos array is empty makes the photo list answer with a popup and then
		// finish.
		server.find("albums", "album_idx", 101).put("photos", new JSONArray());
		ShopBasketItemModify edit = openEdit();
		edit.findViewById(R.id.basket_get_album_list_button).performClick();
		CartPhotoListActivity empty = ShopHost.follow(edit, CartPhotoListActivity.class).get();
		ShopHost.settle();
		assertEquals("관리자에게 문의하세요.", text(ShopHost.answerPopup(empty, R.id.btn_ok), R.id.txt_popup_msg));
		assertTrue(empty.isFinishing());

		// With the first album gone from the server's list, the photo list reports that the album
		// cannot be found and does not leave its progress dialog showing.
		server.db.getJSONArray("albums").remove(0);
		edit.findViewById(R.id.basket_get_album_list_button).performClick();
		CartPhotoListActivity gone = ShopHost.follow(edit, CartPhotoListActivity.class).get();
		ShopHost.settle();
		assertEquals("앨범을 찾을 수 없습니다.", text(ShopHost.answerPopup(gone, R.id.btn_ok), R.id.txt_popup_msg));
		assertFalse(gone.progDailog.isShowing());
	}

	/** Opens the photo list of the basket's first album, once its grid has its adapter. */
	CartPhotoListActivity openList() throws Exception {
		ShopBasketItemModify edit = openEdit();
		edit.findViewById(R.id.basket_get_album_list_button).performClick();
		CartPhotoListActivity photos = ShopHost.follow(edit, CartPhotoListActivity.class).get();
		ShopHost.settle();
		// Waits for the grid's adapter, which the list sets after its load.
		AlbumHost.until("the photos", () -> ((GridView) photos.findViewById(R.id.photo_list)).getAdapter() != null);
		return photos;
	}

	/** Opens photo `cell` of the basket's first album on the photo edit screen, once its download has ended. */
	CartPhotoModifyActivity openPhoto(int cell) throws Exception {
		CartPhotoListActivity photos = openList();
		GridView grid = (GridView) photos.findViewById(R.id.photo_list);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.adapter_layout).performClick();
		CartPhotoModifyActivity modify = Robolectric.buildActivity(CartPhotoModifyActivity.class, shadowOf(photos).getNextStartedActivityForResult().intent).setup().get();
		// Tests act only after the edit screen's download thread has ended, whether the download
		// worked or failed.
		AlbumHost.until("the download", () -> !modify.downLoadThread.isAlive());
		ShopHost.settle();
		return modify;
	}

	@Test
	public void refusedPhotoChangeIsNotTakenForSaved() throws Exception {
		CartPhotoModifyActivity modify = openPhoto(0);
		pick(modify, galleryPhoto(2000, 1000, "2016:08:15 09:30:00"));
		// meanwhile the album left the basket
		server.find("albums", "album_idx", 101).put("state", "ordered");
		modify.findViewById(R.id.modify_save_btn).performClick();
		// the first popup that comes, past any other screen started meanwhile
		AlbumHost.until("the refusal", () -> {
			Intent next = shadowOf(modify).peekNextStartedActivity();
			// Screens started without "msg" are taken off the queue, so that the peek can reach
			// the popup behind them.
			if (next != null && !next.hasExtra("msg"))
				shadowOf(modify).getNextStartedActivity();
			return next != null && next.hasExtra("msg");
		});
		assertEquals("저장에 실패하였습니다. \n잠시후 다시 시도해 주세요.", shadowOf(modify).getNextStartedActivity().getStringExtra("msg"));
		// After the refusal the screen stays open, so the change is not taken for saved.
		assertFalse(modify.isFinishing());
	}

	@Test
	public void photoThatFailsToLoadOrNamesNoFileLeavesTheScreenUsable() throws Exception {
		// Photo 1 gets an image path that the test expects to fail to load; the screen must still
		// work afterwards.
		server.find("albums", "album_idx", 101).getJSONArray("photos").getJSONObject(1).put("image", "/img/missing.png");
		CartPhotoModifyActivity modify = openPhoto(1);

		Robolectric.setupContentProvider(Documents.class, "test.documents");
		pick(modify, Uri.parse("content://test.documents/photo/7"));
		assertEquals("선택하신 사진을 불러올 수 없습니다.", shadowOf(modify).getNextStartedActivity().getStringExtra("msg"));
		// Close still finishes the screen after the failed load and the unreadable pick.
		modify.findViewById(R.id.modify_close_btn).performClick();
		assertTrue(modify.isFinishing());
	}

	@Test
	public void oneCoverIsListedAsTheHeaderAlone() throws Exception {
		JSONArray covers = server.db.getJSONArray("covers");
		// Index 2 is removed before index 1, so removing it does not shift index 1; one cover is
		// left, and the list shows it as the header row alone.
		covers.remove(2);
		covers.remove(1);
		ShopBasketItemModify edit = openEdit();
		edit.findViewById(R.id.basket_item_change_cover_button).performClick();
		ShopHost.settle();
		assertEquals(1, count(edit, R.id.basket_mod_cover_list));
	}
}
