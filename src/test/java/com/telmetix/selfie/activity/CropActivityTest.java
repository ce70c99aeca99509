/*
 * Drives the crop screen from a preview card, with Robolectric's native graphics so saved bitmaps
 * carry real pixels. setUp puts one two-colour 2400 by 1200 photo in the album and opens its
 * preview card. crop() opens the crop screen with the intent the preview asked for. save() clicks
 * save, waits for the finish, feeds the result back to the preview and decodes the saved file. The
 * fields preview and asked are shared by these helpers, so save must follow the crop() call, or
 * the manual request, that set asked.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cropping a preview card to 2:3: the frame, the half turn and the saved crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
	/**
	 * Opaque ARGB colours; near compares only the low three bytes, so alpha is never checked.
	 */
	static final int RED = 0xFFFF0000, CYAN = 0xFF00FFFF;
	PreViewActivity preview;
	ShadowActivity.IntentForResult asked;

	@Before
	public void setUp() throws Exception {
		AlbumHost.library();
		AlbumHost.folder();
		// 2 : 1, red on the left and cyan on the right: upright, red above cyan
		AlbumHost.pick(30, AlbumHost.picked(AlbumHost.photo("Camera", "wide", 2400, 1200, RED), 30));
		// Opens the preview with an explicit intent. The clicks then show the card and close its
		// help overlay, and idle runs the work they queued on the main looper.
		preview = Robolectric.buildActivity(PreViewActivity.class, new Intent(App.getInstance(), PreViewActivity.class)).setup().get();
		preview.findViewById(R.id.btn_preview).performClick();
		preview.findViewById(R.id.btn_close_previewhelp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the crop of the shown card. */
	private CropActivity crop() {
		preview.findViewById(R.id.btn_edit).performClick();
		// The crop is requested for a result with code 999. asked keeps that request so save can
		// hand the result back under the same intent.
		asked = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(999, asked.requestCode);
		return Robolectric.buildActivity(CropActivity.class, asked.intent).setup().get();
	}

	private static int top(CropActivity crop) {
		// The frame's position is the top margin of the line view, so a drag of dy pixels is
		// expected to shift it by dy.
		return ((RelativeLayout.LayoutParams) crop.findViewById(R.id.view_line).getLayoutParams()).topMargin;
	}

	/** Drags on the photo by dy. */
	private static void drag(CropActivity crop, int dy) {
		View photo = crop.findViewById(R.id.img_bg);
		// Down, move and up share one down time and carry rising event times. x stays at 100, so
		// the gesture is purely vertical.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	/** Saves the crop, hands its result to the preview and returns the saved image. */
	private Bitmap save(CropActivity crop) {
		crop.findViewById(R.id.btn_save).performClick();
		// Polls until the crop is finishing instead of assuming the save completes within the
		// click.
		AlbumHost.until("the crop", crop::isFinishing);
		ShadowActivity s = shadowOf(crop);
		// Result code 1 marks a saved crop. The same code and intent are then delivered to the
		// preview as its activity result.
		assertEquals(1, s.getResultCode());
		shadowOf(preview).receiveResult(asked.intent, 1, s.getResultIntent());
		// The "times" extra carries the saved path. It must lie in the album folder and become
		// field 7 of the first card's data.
		String file = s.getResultIntent().getStringExtra("times");
		assertTrue(file.startsWith(AlbumHost.folder().getPath()));
		assertEquals(file, preview.mData.get(0).getData(7));
		return BitmapFactory.decodeFile(file);
	}

	private static void near(int want, int got) {
		// Checks blue, green and red separately, each within 40 of the wanted byte; for RED that
		// is 0x00, 0x00 and 0xFF, which leaves room for JPEG drift.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(want >> shift & 0xFF, got >> shift & 0xFF, 40);
	}

	@Test
	public void framedPartIsSavedAndReopenedThere() {
		CropActivity crop = crop();
		int top = top(crop);
		drag(crop, -20);
		assertEquals(top - 20, top(crop));

		Bitmap saved = save(crop);
		// 1200 by 1800 is 2:3 across the photo's full upright width of 1200.
		assertEquals(1200, saved.getWidth());
		assertEquals(1800, saved.getHeight());
		// the frame starts a little above the middle of the 2400 high photo
		near(RED, saved.getPixel(600, 900));
		// Red at row 900 and cyan at row 1100 put the colour boundary between those two rows of
		// the crop.
		near(CYAN, saved.getPixel(600, 1100));

		// Reopening the crop shows the frame where it was dragged, so the card keeps the frame
		// position.
		assertEquals(top - 20, top(crop()));
	}

	@Test
	public void halfTurnIsSavedTurned() {
		CropActivity crop = crop();
		crop.findViewById(R.id.btn_rotate).performClick();
		Bitmap saved = save(crop);
		// After the half turn the colours swap ends: cyan near the top row and red near the
		// bottom.
		near(CYAN, saved.getPixel(600, 100));
		near(RED, saved.getPixel(600, 1700));
		// Field 10 of the card records the turn as "Y".
		assertEquals("Y", preview.mData.get(0).getData(10));

		crop = crop();
		crop.findViewById(R.id.btn_close).performClick();
		// Closing without saving returns RESULT_CANCELED.
		assertEquals(CropActivity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void imageThatCannotBeScaledIsNotTurnedNorSaved() throws Exception {
		preview.findViewById(R.id.btn_edit).performClick();
		Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
		// Swaps the input for a 3000 by 1 strip and sets the rotate flag, so the crop opens
		// already turned.
		intent.putExtra("input", AlbumHost.photo("Camera", "strip", 3000, 1, RED));
		intent.putExtra("rotate", "Y");
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		// On opening with this image the crop starts an activity for result with request code 0.
		assertEquals(0, shadowOf(crop).getNextStartedActivityForResult().requestCode);
		crop.findViewById(R.id.btn_rotate).performClick();
		crop.findViewById(R.id.btn_save).performClick();
		// The save click leaves the screen open.
		assertFalse(crop.isFinishing());
	}

	@Test
	public void sideFramedPartIsSaved() throws Exception {
		// square, red on the left and cyan on the right: the frame slides sideways and starts centred
		Bitmap square = Bitmap.createBitmap(1800, 1800, Bitmap.Config.ARGB_8888);
		square.eraseColor(RED);
		Paint cyan = new Paint();
		cyan.setColor(CYAN);
		new Canvas(square).drawRect(900, 0, 1800, 1800, cyan);
		File file = new File(AlbumHost.folder(), "square.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		preview.findViewById(R.id.btn_edit).performClick();
		asked = shadowOf(preview).getNextStartedActivityForResult();
		// Points the crop at the square file instead of the card's own image.
		asked.intent.putExtra("input", file.getPath());
		Bitmap saved = save(Robolectric.buildActivity(CropActivity.class, asked.intent).setup().get());
		near(RED, saved.getPixel(500, 900));
		near(CYAN, saved.getPixel(700, 900));
	}
}
