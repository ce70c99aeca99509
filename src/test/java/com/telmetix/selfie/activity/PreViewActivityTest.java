/*
 * Exercises the preview screen on a selection of two photos: photo a with a date and place set,
 * and photo b. setUp builds the screen fresh for each test on that selection. start() opens the
 * preview, closes its help and idles the main looper so the pager has made its pages. ok(code)
 * checks the request code of the last popup and answers it with result 1, which is how the tests
 * get past each confirmation. The tests cover editing and saving captions, the login and count
 * checks before going on, the date switch for all photos, fit to width, and dropping edits on
 * close.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview of the album's cards before it is made: dates, places, width and the way on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreViewActivityTest {
	/**
	 * Built in setUp on the selection set up there; each test reads back from App's selectedData.
	 */
	PreViewActivity preview;

	@Before
	public void setUp() throws Exception {
		AlbumHost.library();
		AlbumHost.folder();
		CommonData a = AlbumHost.picked(AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000), 29);
		// Index 5 holds the date text and index 6 the place, which the tests read back after a
		// save.
		a.setData(5, "2016.07.30 10:00");
		a.setData(6, "성산");
		// pick is given 30, the value the login test later finds saved as the temp size.
		AlbumHost.pick(30, a, AlbumHost.picked(AlbumHost.photo("Camera", "b", 2400, 1200, 0xFF00FF00), 1));
		// A login index of 1 lets Next go on; the login test sets -1 to get the login question
		// instead.
		PreferData.setLoginIDX(1);
		preview = Robolectric.buildActivity(PreViewActivity.class, new Intent(App.getInstance(), PreViewActivity.class)).setup().get();
	}

	private String text(int id) {
		return ((TextView) preview.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return preview.findViewById(id).getVisibility();
	}

	private ShadowActivity.IntentForResult popup() {
		return shadowOf(preview).getNextStartedActivityForResult();
	}

	/** Answers the popup `code` that the preview opened last with OK. */
	private void ok(int code) {
		ShadowActivity.IntentForResult asked = popup();
		assertEquals(code, asked.requestCode);
		// Result 1 equals Activity.RESULT_FIRST_USER, the code PopupActivity returns for OK.
		shadowOf(preview).receiveResult(asked.intent, 1, null);
	}

	/** Starts the preview and closes its help. */
	private ViewPager start() {
		preview.findViewById(R.id.btn_preview).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.lay_preview_help));
		preview.findViewById(R.id.btn_close_previewhelp).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.lay_preview));
		// Runs the posted main-thread work, so the pager's pages and their tagged images exist
		// before a test looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) preview.findViewById(R.id.mPager_sub);
	}

	@Test
	public void cardsArePreviewedEditedAndTheAlbumMade() {
		preview.findViewById(R.id.lay_next).performClick();
		// Next before any preview is refused with a warning popup rather than going on.
		assertEquals(preview.getString(R.string.warning_run_preview_msg), popup().intent.getStringExtra("msg"));

		ViewPager pager = start();
		assertEquals(2, pager.getAdapter().getCount());
		ImageView card = (ImageView) pager.findViewWithTag("image0");
		assertEquals(1800, ((BitmapDrawable) card.getDrawable()).getBitmap().getHeight());
		assertEquals("(1/2)", text(R.id.txt_info));
		// The shown date starts with two spaces.
		assertEquals("  2016.07.30 10:00", text(R.id.txt_time));
		assertEquals("성산", text(R.id.txt_gps));
		// Tapping the date clears it; after the save the photo's index 11 reads "N", meaning it is
		// left off.
		preview.findViewById(R.id.txt_time).performClick();
		assertEquals("", text(R.id.txt_time));
		((EditText) preview.findViewById(R.id.txt_gps)).setText("성산 일출봉");
		preview.findViewById(R.id.btn_save).performClick();

		// Saving returns the screen to its start layout and writes the edits into the selection.
		assertEquals(View.VISIBLE, visibility(R.id.lay_start));
		CommonData a = App.getInstance().selectedData.get(0);
		assertEquals("성산 일출봉", a.getData(6));
		assertEquals("N", a.getData(11));
		preview.findViewById(R.id.lay_next).performClick();
		// Request code 2 is the confirmation for going on; OK opens AddTitleActivity and finishes
		// the preview.
		ok(2);
		assertEquals(AddTitleActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void nextAsksForLoginThenForTheFullCount() throws Exception {
		PreferData.setLoginIDX(-1);
		start();
		preview.findViewById(R.id.lay_next).performClick();
		// Request code 100 is the login question. OK opens LoginActivity, and the selection has
		// already been saved to temp.rbd in the album folder, with the count of picked photos, 2,
		// on its first line and a temp size of 30.
		ok(100);
		assertEquals(LoginActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		File saved = new File(AlbumHost.folder(), "temp.rbd");
		assertEquals("2", Files.readAllLines(saved.toPath()).get(0));
		assertEquals(30, PreferData.getTempsize());

		PreferData.setLoginIDX(1);
		// With two photos picked and SIZE raised to 50, Next warns with request code 1 and asks
		// for all 50 photos.
		App.getInstance().SIZE = 50;
		preview.findViewById(R.id.lay_next).performClick();
		ShadowActivity.IntentForResult warning = popup();
		assertEquals(1, warning.requestCode);
		assertEquals("사진을 모두 50장 선택해 주세요.", warning.intent.getStringExtra("msg"));
	}

	@Test
	public void datesForAllFitToWidthAndClosingDropsEdits() {
		// The date switches, used before the preview, apply to every selected photo, as the second
		// photo's index 11 shows.
		preview.findViewById(R.id.btn_datehide).performClick();
		assertEquals("N", App.getInstance().selectedData.get(1).getData(11));
		preview.findViewById(R.id.btn_dateshow).performClick();
		assertEquals("Y", App.getInstance().selectedData.get(1).getData(11));

		ViewPager pager = start();
		pager.setCurrentItem(1);
		assertEquals("(2/2)", text(R.id.txt_info));
		// Fit to width keeps the pager on page 1 and redraws that card, which is now 600 pixels
		// high.
		preview.findViewById(R.id.btn_scale_original).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		ImageView card = (ImageView) pager.findViewWithTag("image1");
		assertEquals(600, ((BitmapDrawable) card.getDrawable()).getBitmap().getHeight());

		preview.findViewById(R.id.btn_close).performClick();
		// Closing asks with request code 200; OK returns to the start layout, and the second
		// photo's index 7 reads empty again.
		ok(200);
		assertEquals(View.VISIBLE, visibility(R.id.lay_start));
		assertEquals("", App.getInstance().selectedData.get(1).getData(7));
	}

	@Test
	public void placesEditedOnEachPageAreSaved() {
		ViewPager pager = start();
		((EditText) preview.findViewById(R.id.txt_gps)).setText("성산 일출봉");
		// Each page's place is kept when the pager moves on, and one save writes both.
		pager.setCurrentItem(1);
		((EditText) preview.findViewById(R.id.txt_gps)).setText("우도");
		preview.findViewById(R.id.btn_save).performClick();
		assertEquals("성산 일출봉", App.getInstance().selectedData.get(0).getData(6));
		assertEquals("우도", App.getInstance().selectedData.get(1).getData(6));
	}
}
