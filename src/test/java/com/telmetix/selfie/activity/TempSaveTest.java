/*
 * Checks that album work saved midway is written to temp.rbd and offered back from the main
 * screen. setUp builds a photo library of two photos and opens the main screen. save picks a
 * 30-photo album on a given screen and taps its save area. It then resets App's SIZE and
 * selectedData, so any values seen after resuming must come from the saved file. makeBook taps
 * "make book" and answers the resume offer. Tests cover a normal resume, resuming to the screen
 * that saved, a save with a missing photo, and a declined offer.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving unfinished album work, and the main screen's offer to go on with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempSaveTest {
	ShopServer server;
	MainActivity main;
	/**
	 * Paths of the two photos: b is later deleted as a file and compared with a selected entry's
	 * field.
	 */
	String a, b;
	/**
	 * The file the save writes, checked for existence after saving, after an error and after a
	 * refusal.
	 */
	File saved;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
		AlbumHost.library();
		// One landscape photo and one portrait photo, so the album holds photos of both
		// orientations.
		a = AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000);
		b = AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00);
		main = ShopHost.startShop().get();
		saved = new File(AlbumHost.folder(), "temp.rbd");
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	/** Saves the picked photos a (29 copies) and b (1) of a 30 album on `screen`. */
	private <T extends Activity> T save(Class<T> screen) {
		AlbumHost.pick(30, AlbumHost.picked(a, 29), AlbumHost.picked(b, 1));
		T at = Robolectric.buildActivity(screen, new Intent(App.getInstance(), screen)).setup().get();
		at.findViewById(R.id.lay_tempsave).performClick();
		// Saving starts an activity for result with request code 0.
		assertEquals(0, shadowOf(at).getNextStartedActivityForResult().requestCode);
		// the work is left: the next album would start afresh
		App.getInstance().SIZE = 50;
		App.getInstance().selectedData = null;
		return at;
	}

	/** Taps "make book" and answers the offer to go on with `button`. */
	private void makeBook(int button) {
		main.findViewById(R.id.main_make_book).performClick();
		ShopHost.answerPopup(main, button);
	}

	@Test
	public void savedPickIsResumedFromTheMainScreen() {
		save(FolderActivity.class);
		assertTrue(saved.exists());

		makeBook(R.id.btn_ok);
		FolderActivity folder = ShopHost.follow(main, FolderActivity.class).get();
		LinearLayout strip = (LinearLayout) folder.findViewById(R.id.lay_sum);
		// The strip shows one entry per distinct photo, a and b, so it is complete at 2 children.
		AlbumHost.until("the picked photos", () -> strip.getChildCount() == 2);
		// SIZE was set to 50 after saving, so 30 here shows the album size came back from the
		// file.
		assertEquals(30, App.getInstance().SIZE);
		assertEquals("29", ((TextView) strip.getChildAt(0).findViewById(R.id.txt_number)).getText().toString());
		// 29 copies of a plus 1 of b make 30 of the 30 photos.
		assertEquals("30장 / 30장", ((TextView) folder.findViewById(R.id.txt_sum)).getText().toString());
	}

	@Test
	public void eachScreenResumesItself() {
		// Each screen saves in turn, and the offer must lead back to that same screen.
		for (Class<? extends Activity> screen : new Class[] {AlignActivity.class, PreViewActivity.class}) {
			save(screen);
			makeBook(R.id.btn_ok);
			ShopHost.follow(main, screen);
			// The second selected entry is photo b, and its field 2 holds b's path.
			assertEquals(b, App.getInstance().selectedData.get(1).getData(2));
		}
	}

	@Test
	public void brokenOrDeclinedSaveIsDropped() {
		save(FolderActivity.class);
		// With b's file gone, the save can no longer be restored.
		new File(b).delete();
		makeBook(R.id.btn_ok);
		PopupActivity refused = ShopHost.answerPopup(main, R.id.btn_ok);
		assertEquals("임시저장 데이터 오류", ((TextView) refused.findViewById(R.id.txt_title)).getText().toString());
		// A save that cannot be restored is deleted, and nothing is left selected.
		assertFalse(saved.exists());
		assertNull(App.getInstance().selectedData);

		save(FolderActivity.class);
		// Declining the offer also deletes the save.
		makeBook(R.id.btn_cancel);
		assertFalse(saved.exists());
		main.findViewById(R.id.main_make_book).performClick();
		// With no save left, "make book" goes straight to photo selection, without the offer.
		ShopHost.follow(main, SelectActivity.class);
	}
}
