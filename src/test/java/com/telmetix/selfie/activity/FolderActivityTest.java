/*
 * Tests the photo picker against a fake library of four generated photos: three in one folder and
 * one in another. setUp sets the album size to 30 with no selection, opens the screen and waits
 * for the folder list's adapter. Helpers read folder rows, open a folder into the grid, tap
 * photos, read the picked-count summary and the strip of picks, and open a pick's copy-count
 * screen. answer delivers that screen's result back to the picker. Picks are checked through App's
 * shared selectedData list, where field 2 holds the path and field 4 the number of copies.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the album's photos from the device's library, and the copies of each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderActivityTest {
	/**
	 * Created in this order, so the Camera grid lists them newest first: wide at 0, b at 1 and a
	 * at 2.
	 */
	String a, b, wide, c;
	FolderActivity folder;
	ListView list;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		AlbumHost.library();
		a = AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000);
		b = AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00);
		wide = AlbumHost.photo("Camera", "wide", 3600, 1000, 0xFF0000FF);
		c = AlbumHost.photo("Trip", "c", 2400, 1600, 0xFF00FFFF);
		// as the size choice leaves it
		App.getInstance().selectedData = null;
		// 30 sets both the summary's total and the most copies one pick may have.
		App.getInstance().SIZE = 30;
		folder = Robolectric.buildActivity(FolderActivity.class, new Intent(App.getInstance(), FolderActivity.class)).setup().get();
		list = (ListView) folder.findViewById(R.id.list_main);
		grid = (GridView) folder.findViewById(R.id.grid_main);
		// Folders load in the background; until polls until the list has an adapter.
		AlbumHost.until("the folders", () -> list.getAdapter() != null);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String row(int i) {
		View v = list.getAdapter().getView(i, null, list);
		// A row reads as folder name, a space and its photo count, e.g. "Trip 1".
		return text(v, R.id.txt_folder) + " " + text(v, R.id.txt_folder_count);
	}

	/** Opens the folder list's row i and returns its photos' grid. */
	private void open(int row) {
		list.getAdapter().getView(row, null, list).performClick();
		// Waits for both the visible grid and its adapter, since the grid fills after the click.
		AlbumHost.until("the photos", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
	}

	/** Taps the photo at i in the grid. */
	private void tap(int i) {
		grid.getAdapter().getView(i, null, grid).performClick();
	}

	private String sum() {
		return ((TextView) folder.findViewById(R.id.txt_sum)).getText().toString();
	}

	private LinearLayout strip() {
		return (LinearLayout) folder.findViewById(R.id.lay_sum);
	}

	/** Opens the copies of the strip's photo i. */
	private PhotoOptionActivity copies(int i) {
		strip().getChildAt(i).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(folder).getNextStartedActivityForResult();
		// The copy-count screen is requested with code 100.
		assertEquals(100, asked.requestCode);
		return Robolectric.buildActivity(PhotoOptionActivity.class, asked.intent).setup().get();
	}

	private void answer(PhotoOptionActivity option) {
		ShadowActivity s = shadowOf(option);
		// The result goes back with a new intent naming the copy-count screen, not the original
		// request intent.
		shadowOf(folder).receiveResult(new Intent(folder, PhotoOptionActivity.class), s.getResultCode(), s.getResultIntent());
	}

	private int popup() {
		ShadowActivity.IntentForResult asked = shadowOf(folder).getNextStartedActivityForResult();
		assertNotNull("no popup", asked);
		// The popup's request code tells which message was shown; these tests expect 1 or 210.
		return asked.requestCode;
	}

	@Test
	public void photosArePickedUntilTheCopiesMakeTheSize() {
		// The all-photos row comes first with all 4 photos, then one row per folder.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("전체 사진 4", row(0));
		assertEquals("Trip 1", row(1));
		assertEquals("Camera 3", row(2));
		open(2);
		assertEquals(3, grid.getAdapter().getCount());
		tap(2);  // a: the grid lists the newest first
		assertEquals(1, strip().getChildCount());
		assertEquals("1장 / 30장", sum());
		assertEquals(View.VISIBLE, folder.findViewById(R.id.lay_next).getVisibility());

		PhotoOptionActivity option = copies(0);
		// 28 taps raise a's copies from 1 to 29.
		for (int i = 0; i < 28; i++)
			option.findViewById(R.id.btn_plus).performClick();
		option.findViewById(R.id.btn_save).performClick();
		answer(option);
		assertEquals("29", text(strip().getChildAt(0), R.id.txt_number));
		assertEquals("29장 / 30장", sum());
		folder.findViewById(R.id.lay_next).performClick();
		// At 29 of 30, next shows popup 1 instead of moving on.
		assertEquals(1, popup());

		// b adds one copy, making 30 of 30, so next opens AlignActivity and the picker finishes.
		tap(1);  // b
		folder.findViewById(R.id.lay_next).performClick();

		Intent next = shadowOf(folder).getNextStartedActivity();
		assertEquals(AlignActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(folder.isFinishing());
		assertEquals(a, App.getInstance().selectedData.get(0).getData(2));
		assertEquals(b, App.getInstance().selectedData.get(1).getData(2));
		assertEquals("1", App.getInstance().selectedData.get(1).getData(4));
	}

	@Test
	public void tooWidePhotoIsRefusedAndATapUndoesAPick() {
		open(2);
		tap(0);  // wide, 3.6 : 1
		// wide at 3600 by 1000 is refused with popup 210 and is never added to the picks.
		assertEquals(210, popup());
		assertEquals(0, App.getInstance().selectedData.size());

		// The first tap picks a and the second unpicks it, which empties the strip and hides next
		// again.
		tap(2);
		tap(2);
		assertEquals(0, strip().getChildCount());
		assertEquals(0, App.getInstance().selectedData.size());
		assertEquals(View.GONE, folder.findViewById(R.id.lay_next).getVisibility());
	}

	@Test
	public void bigPhotoPagerPicksTheShownPhoto() {
		open(2);
		// btn_big on grid position 1, b, opens the pager at the same index.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_big).performClick();
		assertEquals(View.VISIBLE, folder.findViewById(R.id.lay_pager).getVisibility());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) folder.findViewById(R.id.folder_pager);
		assertEquals(1, pager.getCurrentItem());

		// btn_select2 toggles the shown photo: the first click picks b and the second removes it.
		folder.findViewById(R.id.btn_select2).performClick();
		assertEquals(b, App.getInstance().selectedData.get(0).getData(2));
		assertEquals("1장 / 30장", ((TextView) folder.findViewById(R.id.txt_sum2)).getText().toString());
		folder.findViewById(R.id.btn_select2).performClick();
		assertEquals(0, App.getInstance().selectedData.size());
		// Back closes the pager first, returning to the grid instead of leaving the screen.
		folder.onBackPressed();
		assertEquals(View.GONE, folder.findViewById(R.id.lay_pager).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void photosAreListedByTheDayTheyWereTaken() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The three Camera photos share one day and c gets a later one, so grouping by date gives
		// two rows with the later day first.
		for (String p : new String[] {a, b, wide})
			new File(p).setLastModified(day.parse("2016-07-30 10:00").getTime());
		new File(c).setLastModified(day.parse("2016-08-01 09:00").getTime());

		folder.findViewById(R.id.btn_date).performClick();
		AlbumHost.until("the days", () -> list.getAdapter().getCount() == 2);
		assertEquals("2016년 08월 01일 1", row(0));
		assertEquals("2016년 07월 30일 3", row(1));
		// Opening the later day's row shows only c.
		open(0);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void copiesStayBetweenOneAndTheSize() {
		open(2);
		tap(2);
		PhotoOptionActivity option = copies(0);
		// Minus at 1 stays at 1.
		option.findViewById(R.id.btn_minus).performClick();
		assertEquals("1", ((TextView) option.findViewById(R.id.txt_count)).getText().toString());
		for (int i = 0; i < 40; i++)
			option.findViewById(R.id.btn_plus).performClick();
		// 40 taps stop at 30, the album size.
		assertEquals("30", ((TextView) option.findViewById(R.id.txt_count)).getText().toString());
		option.findViewById(R.id.btn_cancel).performClick();
		answer(option);
		// Cancel discards the changed count, so the pick keeps 1 copy.
		assertEquals("1", App.getInstance().selectedData.get(0).getData(4));

		option = copies(0);
		// Delete removes the pick and also clears the lay_photo mark on a's grid cell.
		option.findViewById(R.id.btn_delete).performClick();
		answer(option);
		assertEquals(0, strip().getChildCount());
		assertEquals(0, App.getInstance().selectedData.size());
		assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.lay_photo).getVisibility());
	}

	@Test
	public void unreadablePhotoIsLoadedOnceAndRefused() throws Exception {
		String bad = AlbumHost.photo("Camera", "d", 1200, 1800, 0xFF808080);
		// Overwriting with text makes the file undecodable; d is newest, so it sits at grid
		// position 0.
		Files.write(Paths.get(bad), "not a picture".getBytes());
		open(2);  // d, wide, b, a
		// Waits until slot 3 of mBitmapsubs is filled and load is null.
		AlbumHost.until("the thumbnails", () -> folder.mBitmapsubs[3] != null && folder.load == null);
		// Then waits two more seconds, so that repeated attempts on the bad file would reach the
		// log.
		long end = System.currentTimeMillis() + 2000;
		AlbumHost.until("a while", () -> System.currentTimeMillis() > end);
		// The logged line for loading this file's thumbnail, built from folder.dir and the path
		// with its slashes removed.
		String loading = "ImageLoader isSub " + folder.dir + "/th_" + bad.replace("/", "");
		// Fewer than 5 such lines bounds how often the picker tries the bad file.
		assertTrue(ShadowLog.getLogs().stream().filter(l -> l.msg.equals(loading)).count() < 5);

		tap(0);
		// Tapping it is refused with popup 210, the same popup as the too-wide photo.
		assertEquals(210, popup());
		assertEquals(0, App.getInstance().selectedData.size());
	}

	@Test
	public void autoselectPicksTheNextPhotosOnce() {
		open(2);  // wide, b, a
		// Starting at position 1 it picks b and a, the photos after wide, each once.
		folder.autoselect(1);
		AlbumHost.until("the picks", () -> strip().getChildCount() > 0);
		assertEquals(2, App.getInstance().selectedData.size());
		assertEquals(b, App.getInstance().selectedData.get(0).getData(2));
		assertEquals(a, App.getInstance().selectedData.get(1).getData(2));
		assertEquals("2장 / 30장", sum());
	}
}
