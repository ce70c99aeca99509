/*
 * Tests the photo ordering screen. setUp writes three photos, gives two of them an EXIF date and
 * one a GPS position, picks them, and waits until AlignActivity lists three rows. Places stands in
 * for the Geocoder, so a lookup needs no network and records the coordinates it was asked about.
 * The tests compare those coordinates with the EXIF values in decimal degrees. They also check
 * each row's caption, reordering and sorting as seen in App's selectedData, the next and back
 * navigation, and that a file that is not an image is not loaded again.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.telmetix.selfie.AlbumHost;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering the picked photos, with the date and place their EXIF data give. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlignActivityTest.Places.class)
public class AlignActivityTest {
	/** The device's geocoder: one place for any point, which it remembers. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * These hold the coordinates of the last lookup; they are static because Robolectric, not
		 * the test, creates the shadow, so the test reads them through the class.
		 */
		static double lat, lon;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			lat = latitude;
			lon = longitude;
			// Every lookup gets the same locality and thoroughfare, so the place text is fixed
			// whatever the coordinates are.
			Address place = new Address(Locale.KOREA);
			place.setLocality("서귀포시");
			place.setThoroughfare("성산읍");
			return Collections.singletonList(place);
		}
	}

	String a, b, c;
	AlignActivity align;
	DragSortListView list;

	@Before
	public void setUp() throws Exception {
		AlbumHost.library();
		a = AlbumHost.photo("Camera", "a", 1800, 1200, 0xFFFF0000);
		b = AlbumHost.photo("Camera", "b", 1200, 1800, 0xFF00FF00);
		c = AlbumHost.photo("Camera", "c", 1200, 1800, 0xFF0000FF);
		ExifInterface exif = new ExifInterface(a);
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2016:07:31 12:00:00");
		// Degrees, minutes and seconds as rationals: 33 + 27/60 + 30/3600 = 33.4583. No ref tag is
		// set, and the test expects a positive value.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,27/1,3000/100");
		// 126 + 56/60 + 33/3600 = 126.9425.
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "126/1,56/1,3300/100");
		exif.saveAttributes();
		exif = new ExifInterface(b);
		// b gets a date but no position, and c gets neither.
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2016:07:30 09:15:00");
		exif.saveAttributes();
		AlbumHost.pick(30, AlbumHost.picked(a, 28), AlbumHost.picked(b, 1), AlbumHost.picked(c, 1));
		align = Robolectric.buildActivity(AlignActivity.class, new Intent(App.getInstance(), AlignActivity.class)).setup().get();
		list = (DragSortListView) align.findViewById(R.id.list_main);
		// This polls until the adapter is set and all three rows are laid out.
		AlbumHost.until("the list", () -> list.getAdapter() != null && list.getChildCount() == 3);
	}

	private String row(int i) {
		// Builds the row view for position i and returns its caption text.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_temp)).getText().toString();
	}

	private String order() {
		StringBuilder s = new StringBuilder();
		// Takes the fifth character from the end of each picked item's getData(2); for these files
		// that is the one-letter name just before a four-character extension.
		for (CommonData d : App.getInstance().selectedData)
			s.append(d.getData(2).substring(d.getData(2).length() - 5, d.getData(2).length() - 4));
		return s.toString();
	}

	@Test
	public void photosShowTheirDateAndPlaceAndAreReordered() {
		assertEquals("2016.07.31 12:00\n서귀포시 성산읍", row(0));
		assertEquals("2016.07.30 09:15\n위치 정보 없음", row(1));
		assertEquals("시간 정보 없음\n위치 정보 없음", row(2));
		assertEquals(33.4583, Places.lat, 0.001);
		assertEquals(126.9425, Places.lon, 0.001);

		list.moveItem(0, 2);  // the end of a drag: the list drops the photo there
		// Moving item 0 to position 2 turns a, b, c into b, c, a.
		assertEquals("bca", order());
		align.findViewById(R.id.btn_order).performClick();
		// The sort puts c, which has no date, first, then b before a by their dates.
		AlbumHost.until("the sorted list", () -> order().equals("cba"));
		assertEquals("2016.07.30 09:15\n위치 정보 없음", row(1));

		align.findViewById(R.id.lay_next).performClick();
		Intent next = shadowOf(align).getNextStartedActivity();
		// Next starts the preview screen and finishes this one.
		assertEquals(PreViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(align.isFinishing());
	}

	@Test
	public void backReturnsToThePickedPhotos() {
		align.findViewById(R.id.lay_back).performClick();
		Intent back = shadowOf(align).getNextStartedActivity();
		assertEquals(FolderActivity.class.getName(), back.getComponent().getClassName());
		// Back asks FolderActivity to reload its photos.
		assertTrue(back.getBooleanExtra("reload", false));
		assertTrue(align.isFinishing());
	}

	private AlignActivity start() {
		AlignActivity align = Robolectric.buildActivity(AlignActivity.class, new Intent(App.getInstance(), AlignActivity.class)).setup().get();
		// This waits only for the adapter, not for the rows.
		AlbumHost.until("the list", () -> align.adapter != null);
		return align;
	}

	@Test
	public void placesSouthAndWestAreFoundThere() throws Exception {
		String d = AlbumHost.photo("Camera", "d", 1200, 1800, 0xFFFFFF00);
		ExifInterface exif = new ExifInterface(d);
		// 34 + 36/60 = 34.6, and the S ref makes it -34.6.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "34/1,36/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
		// 58 + 22/60 + 48/3600 = 58.38, and the W ref makes it negative.
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "58/1,22/1,4800/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
		exif.saveAttributes();
		AlbumHost.pick(30, AlbumHost.picked(d, 30));
		start();
		assertEquals(-34.6, Places.lat, 0.001);
		assertEquals(-58.38, Places.lon, 0.001);
	}

	@Test
	public void unreadablePhotoIsNotLoadedOverAndOver() throws Exception {
		String bad = AlbumHost.photo("Camera", "d", 1200, 1800, 0xFF808080);
		// Overwriting the file with text makes it undecodable as a picture.
		Files.write(Paths.get(bad), "not a picture".getBytes());
		AlbumHost.pick(30, AlbumHost.picked(bad, 1), AlbumHost.picked(a, 28), AlbumHost.picked(b, 1));
		AlignActivity align = start();
		// Slot 2 holds b's thumbnail; waiting for it and for load to clear means the whole loading
		// pass has ended.
		AlbumHost.until("the thumbnails", () -> align.mBitmaps[2] != null && align.load == null);
		long end = System.currentTimeMillis() + 1000;
		// Another second of polling gives any retry time to start.
		AlbumHost.until("a while", () -> System.currentTimeMillis() > end);
		assertNull(align.load);
		// The unreadable photo's slot stays empty, and no new load has begun.
		assertNull(align.mBitmaps[0]);
	}
}
