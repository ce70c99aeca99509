package com.telmetix.selfie;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.telmetix.selfie.data.CommonData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test host for the album making: the device's photo library and the app's background work. */
public class AlbumHost {
	/** The device's image library: the rows put in through the content resolver. */
	public static class Library extends ContentProvider {
		/**
		 * insert hands out ids equal to the list size, so they start at 1; nothing ever removes
		 * rows.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++)
					row[i] = v.get(projection[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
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

	/** Gives the device an (empty) image library. */
	public static void library() {
		// photo() inserts through this authority, so the provider must be registered before it is
		// called.
		Robolectric.setupContentProvider(Library.class, MediaStore.AUTHORITY);
	}

	/**
	 * Takes a w x h photo into <ext>/DCIM/<folder>/<name>.jpg and adds it to the library: the
	 * first half of its long side in `color`, the rest in its inverse.
	 */
	public static String photo(String folder, String name, int w, int h, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name + ".jpg");
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		Paint p = new Paint();
		// XOR with 0xFFFFFF inverts the three colour channels and leaves the alpha byte as it is.
		p.setColor(0xFFFFFF ^ color);
		// A landscape photo gets its right half painted; a portrait or square one gets its bottom
		// half.
		new Canvas(b).drawRect(w > h ? w / 2 : 0, w > h ? 0 : h / 2, w, h, p);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues v = new ContentValues();
		v.put(Media.DATA, file.getPath());
		// Photos in the same folder share one bucket id, which is derived from the folder name.
		v.put(Media.BUCKET_ID, String.valueOf(folder.hashCode()));
		v.put(Media.BUCKET_DISPLAY_NAME, folder);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		return file.getPath();
	}

	/** The app's folder on external storage, as "make book" makes it. */
	public static File folder() {
		File f = new File(Environment.getExternalStorageDirectory(), App.getInstance().getString(R.string.app_name));
		f.mkdirs();
		return f;
	}

	/** The photos picked for an album of `size`, as the photo picker leaves them. */
	public static void pick(int size, CommonData... picked) {
		// These are fields of the App instance, so they must be set before the album activity that
		// reads them is built.
		App.getInstance().SIZE = size;
		App.getInstance().selectedData = new ArrayList<>(Arrays.asList(picked));
	}

	/** A selected photo as the photo picker keeps it: path, copies, frame colour. */
	public static CommonData picked(String path, int copies) {
		CommonData d = new CommonData(12);
		// Slot 4 holds the number of copies as text; the other slots are set as the picker leaves
		// them.
		d.setData(2, path);
		d.setData(3, "Y");
		d.setData(4, "" + copies);
		d.setData(8, "0");
		return d;
	}

	/** Runs the main looper while the app works in the background, until `done` holds (60 s at most). */
	public static void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// idleFor advances the looper clock so delayed posts run, and the sleep gives
			// background threads real time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			// The limit is wall-clock time, checked only after a try, so a condition met on the
			// last pass still counts.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
