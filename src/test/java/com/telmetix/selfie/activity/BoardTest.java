/*
 * Tests the board screens reached from MainActivity against the test ShopServer. Each test starts
 * the server, stores a login, opens the shop, taps a menu and follows the activity that was
 * started. Lists are read through row(), which lets the main looper lay them out before taking a
 * child, and images are awaited with loaded(). Some tests grow the server's in-memory tables or
 * replace a handler before opening a screen, to reach paging. They check both what the screen
 * shows and what the server stored. tearDown stops the server after each test.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer centre and questions, notices, event banners, the promo movie and reviews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardTest {
	ShopServer server;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
		// The login ID and password are stored before startShop builds the main screen.
		PreferData.setLoginID("user@example.com");
		PreferData.setLoginPW("pass1234");
		main = ShopHost.startShop().get();
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	/** The row `i` of a list, laid out. */
	static View row(ListView list, int i) {
		// Idling for 100 ms lets pending layout passes run, so the children match the list's
		// current scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts only laid-out rows, so the adapter position is offset by the first
		// visible one; a row that is off screen gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Runs the main looper until Glide has put an image into `view` (10 s at most). */
	static void loaded(ImageView view) throws InterruptedException {
		// The real sleep gives background image loading time to finish, and idling the looper
		// delivers the result to the view.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertNotNull("no image", view.getDrawable());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void customerCentreShowsTheAccountAndTakesAQuestion() throws Exception {
		main.findViewById(R.id.menu_customer_service).performClick();
		ShopHost.settle();
		GuestCenterActivity centre = ShopHost.follow(main, GuestCenterActivity.class).get();
		// The bank line is looked up through the window's decor view.
		assertEquals("은행명 : 한빛은행 123-456-789012\n예금주 : 포토앨범", text(centre.getWindow().getDecorView(), R.id.txt_bankname));

		centre.findViewById(R.id.btn_ask).performClick();
		SettingCenterAskActivity ask = ShopHost.follow(centre, SettingCenterAskActivity.class).get();
		// Tapping the type selector opens the type popup; choosing type 2 shows that type's
		// string, padded with two spaces.
		ask.findViewById(R.id.txt_ask_select).performClick();
		assertEquals(View.VISIBLE, ask.findViewById(R.id.lay_setting_ask_gender_popup).getVisibility());
		ask.findViewById(R.id.txt_asktype2).performClick();
		assertEquals("  " + ask.getString(R.string.setting_center_ask_type2), text(ask.getWindow().getDecorView(), R.id.txt_ask_select));
		((EditText) ask.findViewById(R.id.txt_ask_write)).setText("제목 : 사진 교체\n\n내용 : 주문한 앨범의 사진을 바꿀 수 있나요?");
		// Sent without ticking the agreement box, the question is not stored, and the server still
		// holds just one.
		ask.findViewById(R.id.btn_send).performClick();
		ShopHost.settle();
		assertEquals(1, server.db.getJSONArray("questions").length());

		ask.findViewById(R.id.chk_ask_agree).performClick();
		ask.findViewById(R.id.btn_send).performClick();
		ShopHost.settle();
		// After agreeing, the question is stored as index 2 with type 2, and the screen starts
		// another activity with a title extra.
		JSONObject sent = server.find("questions", "qna_idx", 2);
		assertEquals("2", sent.getString("qna_type"));
		assertEquals("문의하기", shadowOf(ask).getNextStartedActivity().getStringExtra("title"));

		// The list of the user's questions shows the new one and the one already answered.
		assertEquals(View.VISIBLE, ask.findViewById(R.id.lay_ask_right).getVisibility());
		ListView list = (ListView) ask.findViewById(R.id.list_ask_right);
		assertEquals(2, list.getAdapter().getCount());
		View mine = row(list, 0);
		// The shown title drops the label that came before the subject in the typed text.
		assertEquals("사진 교체\n\n내용 : 주문한 앨범의 사진을 바꿀 수 있나요?", text(mine, R.id.txt_title));
		assertEquals(" " + ask.getString(R.string.setting_center_ask_answerno) + " ", text(mine, R.id.txt_is_answer));
		View answered = row(list, 1);
		assertEquals(" " + ask.getString(R.string.setting_center_ask_answerok) + " ", text(answered, R.id.txt_is_answer));
		// Tapping a title expands that row's answer; the row is fetched again because the list may
		// rebuild its views.
		answered.findViewById(R.id.lay_title).performClick();
		answered = row(list, 1);
		assertEquals(View.VISIBLE, answered.findViewById(R.id.lay_answer).getVisibility());
		assertEquals("주문 후 3~5일 걸립니다.", text(answered, R.id.txt_answer));
	}

	@Test
	public void noticesListAndExpandOne() throws Exception {
		main.findViewById(R.id.menu_notice).performClick();
		ShopHost.settle();
		NoticeActivity notice = ShopHost.follow(main, NoticeActivity.class).get();
		ShopHost.settle();
		ListView list = (ListView) notice.findViewById(R.id.list_notice);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("추석 배송 안내", text(row(list, 0), R.id.txt_title));
		// Notice bodies start collapsed.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.web_notice).getVisibility());

		row(list, 1).findViewById(R.id.lay_title).performClick();
		// Expanding the second notice leaves the first one collapsed.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.web_notice).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.web_notice).getVisibility());
		assertEquals("2016-04-01", text(row(list, 1), R.id.txt_date));
	}

	@Test
	public void noticesPastOnePageShowTheFirstThirty() throws Exception {
		JSONArray notices = server.db.getJSONArray("notices");
		// Adding 33 copies of the second notice brings the table to 35.
		for (int i = 3; i <= 35; i++)
			notices.put(new JSONObject(notices.getJSONObject(1).toString()).put("board_idx", "" + i).put("title", "공지 " + i));
		// the server's total_count counts every notice, not only the page of 30 it sends
		server.on("/etc/board.php", "BOARD_NOTI_LIST", (s, r) -> {
			JSONArray page = new JSONArray();
			// The handler returns at most request_rows notices, in table order.
			for (int i = 0; i < notices.length() && i < Integer.parseInt(r.get("request_rows")); i++)
				page.put(notices.get(i));
			return s.ok(new JSONObject().put("total_count", notices.length()), page);
		});
		main.findViewById(R.id.menu_notice).performClick();
		ShopHost.settle();
		NoticeActivity notice = ShopHost.follow(main, NoticeActivity.class).get();
		ShopHost.settle();
		ListView list = (ListView) notice.findViewById(R.id.list_notice);
		assertNotNull(list.getAdapter());
		// total_count says 35, yet the list holds only the 30 the page sent.
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("추석 배송 안내", text(row(list, 0), R.id.txt_title));
	}

	@Test
	public void eventBannerOpensTheEventPagesAndPhoto() throws Exception {
		ViewPager banners = (ViewPager) main.findViewById(R.id.main_event_pager);
		// This lets the banner pager lay out its pages before its first child is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		banners.getChildAt(0).performClick();
		EventActivity event = ShopHost.follow(main, EventActivity.class).get();
		// A second of idling gives the event screen time to load its pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		ViewPager pages = (ViewPager) event.findViewById(R.id.event_detail_pager);
		// There are two event pages, and the first has one thumbnail in its holder.
		assertEquals(2, pages.getChildCount());
		View first = pages.getChildAt(0);
		assertEquals("앨범 여러 권을 한 번에 준비하세요.", text(first, R.id.event_description));
		assertEquals(1, ((LinearLayout) first.findViewById(R.id.event_holder)).getChildCount());

		// The test waits for the main image before tapping the thumbnail.
		loaded((ImageView) first.findViewById(R.id.event_main_image));
		((LinearLayout) first.findViewById(R.id.event_holder)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.event_photo_view).getVisibility());
		ImageView photo = (ImageView) first.findViewById(R.id.event_photo_detail);
		loaded(photo);
		// the tapped one is the tall 720x1200 picture
		assertTrue(photo.getDrawable().getIntrinsicHeight() > photo.getDrawable().getIntrinsicWidth());
		event.onBackPressed();
		// Back closes the photo viewer, not the screen.
		assertEquals(View.GONE, first.findViewById(R.id.event_photo_view).getVisibility());
	}

	@Test
	public void promoMoviePlaysTheSavedVideo() throws Exception {
		main.findViewById(R.id.menu_movie).performClick();
		ShopHost.settle();
		ActivityController<MovieActivity> movie = ShopHost.follow(main, MovieActivity.class);
		// MovieActivity hands the promo to a YouTube intent, which the shadow records instead of
		// starting.
		Intent play = shadowOf(movie.get()).getNextStartedActivity();
		assertEquals(Uri.parse("vnd.youtube:promo01"), play.getData());
		// Pausing and resuming, as on return from the player, finishes the screen.
		movie.pause().resume();
		assertTrue(movie.get().isFinishing());
	}

	private ReplyActivity openReviews() {
		// The settle after following ReplyActivity lets it load its first page.
		main.findViewById(R.id.main_view_review).performClick();
		ShopHost.settle();
		ReplyActivity reply = ShopHost.follow(main, ReplyActivity.class).get();
		ShopHost.settle();
		return reply;
	}

	@Test
	public void reviewListPagesAndOpensAPhoto() throws Exception {
		JSONArray reviews = server.db.getJSONArray("reviews");
		// Adding 24 copies makes 25 reviews, each of the copies with a photo and no reply.
		for (int i = 2; i <= 25; i++)
			reviews.put(new JSONObject(reviews.getJSONObject(0).toString()).put("review_idx", "" + i).put("comment", "후기 " + i).put("reply", ""));
		ReplyActivity reply = openReviews();
		ListView list = (ListView) reply.findViewById(R.id.list_main);
		// The first page holds 20 rows, newest first, with the email shown masked.
		assertEquals(20, list.getAdapter().getCount());
		View newest = row(list, 0);
		assertEquals("후기 25", text(newest, R.id.txt_comment));
		assertEquals("user****", text(newest, R.id.txt_email));

		// Scrolling near the end of the first page and laying it out requests the next page, which
		// brings the count to 25.
		list.setSelection(17);
		row(list, 17);
		ShopHost.settle();
		assertEquals(25, list.getAdapter().getCount());
		list.setSelection(24);
		View oldest = row(list, 24);
		// The oldest row, the original review, has a reply.
		assertEquals("감사합니다.", text(oldest, R.id.txt_comment2));

		oldest.findViewById(R.id.img_photo).performClick();
		// ReplyActivity's img_photo is the photo viewer that a row's photo opens.
		ImageView photo = reply.img_photo;
		assertEquals(View.VISIBLE, photo.getVisibility());
		loaded(photo);
		reply.onBackPressed();
		assertEquals(View.GONE, photo.getVisibility());
		// Back hides the viewer and keeps the screen open.
		assertFalse(reply.isFinishing());
	}

	@Test
	public void reviewListOfShortRowsPagesAtItsEnd() throws Exception {
		// reviews without a photo: many rows fit on the screen
		JSONArray reviews = server.db.getJSONArray("reviews");
		for (int i = 2; i <= 25; i++)
			reviews.put(new JSONObject(reviews.getJSONObject(0).toString()).put("review_idx", "" + i).put("content_url", "").put("reply", ""));
		ReplyActivity reply = openReviews();
		ListView list = (ListView) reply.findViewById(R.id.list_main);
		assertEquals(20, list.getAdapter().getCount());
		// Position 19 is the last row of the first page.
		list.setSelection(19);
		row(list, 19);
		ShopHost.settle();
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void writeReviewUploadsThePickedPhoto() throws Exception {
		ReplyActivity reply = openReviews();
		reply.findViewById(R.id.btn_write).performClick();
		WriteReplyActivity write = ShopHost.follow(reply, WriteReplyActivity.class).get();
		((EditText) write.findViewById(R.id.txt_input_text)).setText("선명하고 예뻐요 & 만족");

		write.findViewById(R.id.btn_add_all).performClick();
		// Sending with no photo picked raises this popup.
		assertEquals("이미지를 선택하여 주세요", AccountTest.popupMessage(write));

		// picks that give no file: a provider that answers no cursor, and a photo that is no longer there
		for (Uri none : new Uri[]{Uri.parse("content://com.example.cloud/photo/7"), Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")}) {
			// Each pick starts the picker for a result, answered here with one of these Uris;
			// neither counts as a photo, as the repeated popup shows.
			write.findViewById(R.id.btn_add_content).performClick();
			shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(none));
		}
		write.findViewById(R.id.btn_add_all).performClick();
		assertEquals("이미지를 선택하여 주세요", AccountTest.popupMessage(write));

		// a photo in the gallery (MediaStore), picked there: the picker hands back its content Uri
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "내 사진 1.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert returns a content Uri, and the new row's DATA column gives the file behind
		// it, so the JPEG is written at that path.
		Uri picked = write.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = write.getContentResolver().query(picked, null, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		}
		// The parent folder has to exist before the picture can be written.
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x1e, 0x88, 0xe5));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// This writes a 600x800 JPEG at quality 90.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		write.findViewById(R.id.btn_add_content).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// With a readable photo picked, sending uploads it along with the text.
		write.findViewById(R.id.btn_add_all).performClick();
		ShopHost.settle();

		JSONObject review = server.find("reviews", "review_idx", 2);
		assertEquals("선명하고 예뻐요 & 만족", review.getString("comment"));
		// The server keeps the full image at 600 wide and a thumbnail 200 high.
		assertEquals(600, size(review.getString("content_url")).outWidth);
		assertEquals(200, size(review.getString("thumb_url")).outHeight);
		assertTrue(write.isFinishing());
		// After the upload the write screen finishes and opens the review list again, with the new
		// review first.
		ReplyActivity again = ShopHost.follow(write, ReplyActivity.class).get();
		ShopHost.settle();
		View mine = row((ListView) again.findViewById(R.id.list_main), 0);
		assertEquals("선명하고 예뻐요 & 만족", text(mine, R.id.txt_comment));
		loaded((ImageView) mine.findViewById(R.id.img_photo));
	}

	/** The size of the image the server serves at url. */
	private static BitmapFactory.Options size(String url) throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeStream fill in only the width and height, without
		// building a bitmap.
		o.inJustDecodeBounds = true;
		try (InputStream in = new URL(url).openStream()) {
			BitmapFactory.decodeStream(in, null, o);
		}
		return o;
	}
}
