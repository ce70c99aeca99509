package com.altelin.exelbid.lib.universalimageloader.core.imageaware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altelin.exelbid.lib.universalimageloader.core.assist.ViewScaleType;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewAwareTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sizeScaleTypeAndImageGoToTheView() {
		ImageView iv = new ImageView(app);
		iv.setMaxWidth(123);
		iv.setMaxHeight(45);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageAware a = new ImageViewAware(iv);
		assertEquals(123, a.getWidth());
		assertEquals(45, a.getHeight());
		assertEquals(ViewScaleType.FIT_INSIDE, a.getScaleType());

		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertTrue(a.setImageBitmap(bmp));
		assertSame(bmp, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap());
		AnimationDrawable anim = new AnimationDrawable();
		anim.addFrame(new ColorDrawable(0xff00ff00), 100);
		anim.addFrame(new ColorDrawable(0xff0000ff), 100);
		assertTrue(a.setImageDrawable(anim));
		assertTrue(anim.isRunning());
		assertFalse(a.isCollected());
	}

	@Test
	public void sizeRulesAndOffMainThread() throws Exception {
		ImageView iv = new ImageView(app);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(80, ViewGroup.LayoutParams.WRAP_CONTENT));
		final ImageAware a = new ImageViewAware(iv, false);
		assertEquals(80, a.getWidth());
		// WRAP_CONTENT and no max height: nothing to go by.
		assertEquals(0, a.getHeight());
		assertEquals(ViewScaleType.CROP, a.getScaleType());

		final AtomicBoolean set = new AtomicBoolean(true);
		Thread t = new Thread(() -> set.set(a.setImageDrawable(new ColorDrawable(0))));
		t.start();
		t.join();
		assertFalse(set.get());
	}
}
