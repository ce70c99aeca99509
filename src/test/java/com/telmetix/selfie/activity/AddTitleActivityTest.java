/*
 * Covers the album-making screen from start to finish. Starting it creates the album on the
 * server. Choosing a cover and a title sets off the background upload, and the upload's end moves
 * the album to the basket. The test then checks the server's album record, the uploaded images
 * fetched back from the server and the next screen started. Photos are written into a fake device
 * library with AlbumHost. Each test logs in as the server's first account. Some tests replace the
 * server's photo handler to refuse photos or cut the connection.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Connector2;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album made: cover, title, its cards uploaded, and on to payment or the basket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTitleActivityTest {
	/**
	 * Started for each test in setUp and stopped in tearDown after outstanding work ends.
	 */
	ShopServer server;
	/**
	 * The main screen's controller, so a test can pause and resume it and see the basket count
	 * refresh.
	 */
	ActivityController<MainActivity> home;
	MainActivity main;
	AddTitleActivity add;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
		// The image library has to exist before AlbumHost.photo inserts rows into it.
		AlbumHost.library();
		PreferData.setLoginID("user@example.com");
		PreferData.setLoginPW("pass1234");
		home = ShopHost.startShop();
		main = home.get();
		// Creates the app's folder on external storage.
		AlbumHost.folder();
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	/** Opens the album making for the picked photos, as the preview's "make the album" does. */
	private void start(CommonData... picked) {
		// An album size of 30 matches the picked copies in every test, for example 29 + 1 or 10 +
		// 10 + 10.
		AlbumHost.pick(30, picked);
		add = Robolectric.buildActivity(AddTitleActivity.class, new Intent(App.getInstance(), AddTitleActivity.class)).setup().get();
		ShopHost.settle();
	}

	/** Waits until the finish screen says the album is uploaded, and its last requests are done. */
	private void uploaded() {
		AlbumHost.until("the upload", () -> text(R.id.txt_upload).equals(add.getString(R.string.uploaded_title)));
		// The finish text can appear before the last replies are in, so the looper runs on until
		// no request is left.
		ShopHost.settle();
	}

	private String text(int id) {
		return ((TextView) add.findViewById(id)).getText().toString();
	}

	private JSONObject album() throws Exception {
		// App.mCurrentAlbum holds the index of the album the screen created on the server.
		return server.find("albums", "album_idx", App.mCurrentAlbum);
	}

	private Bitmap fetch(String path) throws Exception {
		try (InputStream in = new URL(server.url(path)).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Picks the first cover after the recommended one, then names the album. */
	private void coverAndTitle() {
		ListView covers = (ListView) add.findViewById(R.id.List_cover);
		// Builds row 1 of the cover list directly from the adapter. In this server data that row
		// shows the cover named "하늘".
		View row = covers.getAdapter().getView(1, null, covers);
		assertEquals("하늘", ((TextView) row.findViewById(R.id.txt_name1)).getText().toString());
		row.findViewById(R.id.img_photo1).performClick();
		assertTrue(add.findViewById(R.id.img_cover).isShown());
		assertEquals("맑은 하늘색 표지", text(R.id.txt_covertitle_msg));
		add.findViewById(R.id.btn_select).performClick();
		// After the cover is chosen, the next step asks for the title. The second "next" is
		// confirmed in a popup, which starts the upload.
		add.findViewById(R.id.lay_next).performClick();
		ShopHost.settle();
		((EditText) add.findViewById(R.id.edt_title)).setText("제주 여행");
		((EditText) add.findViewById(R.id.edt_title2)).setText("2016 여름");
		add.findViewById(R.id.lay_next).performClick();
		ShopHost.answerPopup(add, R.id.btn_ok);
	}

	@Test
	public void albumIsUploadedIntoTheBasketAndPaidNow() throws Exception {
		// The date and place set in fields 5 and 6 come back on the server as album_date and
		// photo_title.
		CommonData a = AlbumHost.picked(AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000), 29);
		a.setData(5, "2016.07.30 10:00");
		a.setData(6, "성산");
		start(a, AlbumHost.picked(AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00), 1));
		// The album already exists on the server, in state "making" with all 30 copies counted,
		// before anything is chosen.
		assertEquals("making", album().getString("state"));
		assertEquals(30, album().getInt("photo_print_count"));

		coverAndTitle();
		AlbumHost.until("the upload", () -> text(R.id.txt_upload).equals(add.getString(R.string.uploaded_title)));
		// the title (2105) is queued behind the title card (2109), whose reply ends the upload
		ShopHost.settle();
		JSONObject album = album();
		assertEquals("cart", album.getString("state"));
		// "2" is the index of the cover picked in coverAndTitle.
		assertEquals("2", album.getString("cover_idx"));
		assertEquals("제주 여행", album.getString("title"));
		assertEquals("2016 여름", album.getString("sub_title"));
		JSONArray photos = album.getJSONArray("photos");
		assertEquals(2, photos.length());
		JSONObject first = photos.getJSONObject(0);
		assertEquals("29", first.getString("print_count"));
		assertEquals("2016.07.30 10:00", first.getString("album_date"));
		assertEquals("성산", first.getString("photo_title"));
		Bitmap card = fetch(first.getString("image"));
		// The 1800x1200 landscape photo comes back as a card 1200 wide and 2010 high.
		assertEquals(1200, card.getWidth());
		assertEquals(2010, card.getHeight());
		assertEquals(200, fetch(first.getString("thumb")).getWidth());
		assertEquals(2010, fetch(album.getString("title_image")).getWidth());
		// The working images written into the app's folder are gone once the upload has finished.
		assertFalse(new File(AlbumHost.folder(), "0.jpg").exists());
		assertFalse(new File(AlbumHost.folder(), "title.jpg").exists());

		assertEquals("제주 여행", text(R.id.txt_detailtext));
		ImageView cover = (ImageView) add.findViewById(R.id.img_detailview);
		AlbumHost.until("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
		// The cover is loaded in the background, so the test waits for a bitmap before checking
		// its width.
		assertEquals(316, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		add.findViewById(R.id.btn_startpay).performClick();
		assertEquals(AddressActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// The first payment entry holds the album index in field 0, with field 4 and field 8 as
		// the server set them.
		CommonData pay = App.getInstance().payData.get(0);
		assertEquals("" + App.mCurrentAlbum, pay.getData(0));
		assertEquals("12", pay.getData(4));
		assertEquals("9900", pay.getData(8));
		// Resuming the main screen reloads its basket count, which now includes this album.
		home.pause().resume();
		ShopHost.settle();
		assertEquals("3", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
	}

	@Test
	public void anotherAlbumWaitsAndBackDropsTheAlbum() throws Exception {
		start(AlbumHost.picked(AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000), 29),
				AlbumHost.picked(AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00), 1));
		long made = App.mCurrentAlbum;
		// Starting another album while this one uploads is refused with a popup. Its message shows
		// the upload's progress out of the two photos.
		main.findViewById(R.id.main_make_book).performClick();
		PopupActivity busy = ShopHost.answerPopup(main, R.id.btn_ok);
		assertEquals("업로드 진행 중", ((TextView) busy.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((TextView) busy.findViewById(R.id.txt_popup_msg)).getText().toString().endsWith("/2)\n\n원활한 업로드를 위해 해당 메뉴를 진행 할 수 없습니다. 잠시만 기다려 주세요."));

		// Going back, once confirmed, drops the album: it is cleared in App, the uploader is
		// stopped and the server record is deleted.
		add.findViewById(R.id.lay_back).performClick();
		ShopHost.answerPopup(add, R.id.btn_ok);
		assertTrue(add.isFinishing());
		assertEquals(-1, App.mCurrentAlbum);
		assertNull(App.getInstance().uploader);
		assertNull(server.find("albums", "album_idx", made));
	}

	@Test
	public void basketIsOfferedOnceUploaded() throws Exception {
		start(AlbumHost.picked(AlbumHost.photo("Camera", "a", 1200, 1800, 0xFFFF0000), 30));
		coverAndTitle();
		// Before the upload ends, choosing the basket only asks the user to wait.
		add.findViewById(R.id.btn_listpay).performClick();
		PopupActivity wait = ShopHost.answerPopup(add, R.id.btn_ok);
		assertEquals(add.getString(R.string.uploading_wait), ((TextView) wait.findViewById(R.id.txt_popup_msg)).getText().toString());

		AlbumHost.until("the upload", () -> text(R.id.txt_upload).equals(add.getString(R.string.uploaded_title)));
		assertEquals(View.VISIBLE, add.findViewById(R.id.lay_go_basket).getVisibility());
		// Once the upload has finished, the same button leads to the basket and closes this
		// screen.
		add.findViewById(R.id.btn_listpay).performClick();
		ShopHost.answerPopup(add, R.id.btn_ok);
		assertEquals(ShopBasket.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(add.isFinishing());
	}

	@Test
	public void goneOrBrokenPhotosAreLeftOutAndTheRestUploaded() throws Exception {
		// The file is deleted after it enters the library, so its path points at nothing.
		String gone = AlbumHost.photo("Camera", "gone", 1200, 1800, 0xFF0000FF);
		new File(gone).delete();
		// a photo cut short
		String broken = AlbumHost.photo("Camera", "broken", 1200, 1800, 0xFF0000FF);
		// Keeping only the first 400 bytes leaves a JPEG too short to decode.
		byte[] head = Arrays.copyOf(Files.readAllBytes(Paths.get(broken)), 400);
		Files.write(Paths.get(broken), head);
		start(AlbumHost.picked(gone, 1), AlbumHost.picked(broken, 1), AlbumHost.picked(AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000), 28));
		coverAndTitle();
		uploaded();
		JSONArray photos = album().getJSONArray("photos");
		// Only the readable photo is sent. It keeps photo_no 3, its place in the picked order
		// counting from 1.
		assertEquals(1, photos.length());
		assertEquals(3, photos.getJSONObject(0).getInt("photo_no"));
		assertEquals("cart", album().getString("state"));
	}

	@Test
	public void refusedPhotosAreSkippedInTurnAndSentAgain() throws Exception {
		// the server refuses photo 1 ten times, and photo 2 until photo 3 has come
		List<Integer> sent = new ArrayList<>();
		server.on("/order/album.php", "ALBUM_PHOTO_SEND_NEW", (s, r) -> {
			int no = Integer.parseInt(r.get("photo_no"));
			synchronized (sent) {
				sent.add(no);
				// Photo 1 is refused on its first ten sends. Photo 2 is refused until photo 3 has
				// been sent at least once.
				if (no == 1 && Collections.frequency(sent, 1) <= 10 || no == 2 && !sent.contains(3))
					return s.fail("9999", "잠시 후 다시 보내 주세요.");
			}
			return s.ok(null, null);
		});
		start(AlbumHost.picked(AlbumHost.photo("Camera", "a", 1200, 1800, 0xFFFF0000), 10),
				AlbumHost.picked(AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00), 10),
				AlbumHost.picked(AlbumHost.photo("Camera", "c", 1200, 1800, 0xFF0000FF), 10));
		coverAndTitle();
		uploaded();
		// The first twenty sends go to photos 1 and 2, the twenty-first is photo 3, and both
		// refused photos are sent again after it.
		assertEquals(Integer.valueOf(3), sent.get(20));
		assertTrue(sent.subList(21, sent.size()).containsAll(Arrays.asList(1, 2)));
	}

	@Test
	public void unansweredPhotosAreSentAgain() throws Exception {
		// the photo is refused until the album is named; then the connection drops, and is back
		// a moment later
		boolean[] named = {false}, dropped = {false};
		server.on("/order/album.php", "ALBUM_PHOTO_SEND_NEW", (s, r) -> {
			if (named[0] && !dropped[0]) {
				// Points the app's requests at a port with no server, so the next sends fail to
				// connect rather than being refused.
				System.setProperty(Connector2.SERVER_PROPERTY, "http://127.0.0.1:1");
				dropped[0] = true;
			}
			return s.fail("9999", "잠시 후 다시 보내 주세요.");
		});
		start(AlbumHost.picked(AlbumHost.photo("Camera", "a", 1200, 1800, 0xFFFF0000), 30));
		coverAndTitle();
		// Set only after the title step, so refusals before naming leave the connection alone.
		named[0] = true;
		AlbumHost.until("the connection dropped", () -> dropped[0]);
		long back = System.currentTimeMillis() + 1000;
		AlbumHost.until("a while", () -> System.currentTimeMillis() > back);
		// The handler is replaced to accept photos before the server address is restored. After
		// that, the retried send succeeds and the upload finishes.
		server.on("/order/album.php", "ALBUM_PHOTO_SEND_NEW", (s, r) -> s.ok(null, null));
		System.setProperty(Connector2.SERVER_PROPERTY, server.base());
		uploaded();
		assertEquals("cart", album().getString("state"));
	}

	@Test
	public void finishModeOpensTheFinishScreen() throws Exception {
		AlbumHost.pick(30, AlbumHost.picked(AlbumHost.photo("Camera", "a", 1200, 1800, 0xFFFF0000), 30));
		// The "finishmode" extra opens the upload screen directly, without the cover and title
		// steps.
		add = Robolectric.buildActivity(AddTitleActivity.class, new Intent(App.getInstance(), AddTitleActivity.class).putExtra("finishmode", true)).setup().get();
		ShopHost.settle();
		assertEquals(View.VISIBLE, add.findViewById(R.id.lay_upload).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.lay_next).getVisibility());
		AlbumHost.until("the photos sent", () -> text(R.id.txt_upload).equals(add.getString(R.string.uploading_title)));
	}

	@Test
	public void oneCoverIsShownAsTheHeaderAlone() throws Exception {
		JSONArray covers = server.db.getJSONArray("covers");
		// Removing index 2 before index 1 keeps the indexes from shifting and leaves one cover.
		covers.remove(2);
		covers.remove(1);
		start(AlbumHost.picked(AlbumHost.photo("Camera", "a", 1200, 1800, 0xFFFF0000), 30));
		assertEquals(1, ((ListView) add.findViewById(R.id.List_cover)).getAdapter().getCount());
	}
}
