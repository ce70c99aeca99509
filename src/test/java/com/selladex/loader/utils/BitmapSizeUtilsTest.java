/*
 * Checks the arithmetic in BitmapSizeUtils: decode sample sizes, draw scales and target sizes,
 * each worked out from fixed image sizes. Every expected value below follows from these sizes.
 */
package com.selladex.loader.utils;

import static org.junit.Assert.assertEquals;

import com.selladex.loader.core.assist.ImageSize;
import com.selladex.loader.core.assist.ScaleType;
import com.selladex.loader.core.aware.ImageSizeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSizeUtilsTest {

	/**
	 * Against BOX, the width ratio of PHOTO is 4000/500 = 8 and its height ratio is 3000/1000 = 3.
	 * These are the two numbers the sample-size cases choose between.
	 */
	private static final ImageSize PHOTO = new ImageSize(4000, 3000);
	private static final ImageSize BOX = new ImageSize(500, 1000);

	@Test
	public void sampleSizeFollowsScaleTypeAndPowerOf2() {
		// FIT_INSIDE needs the larger ratio, 8, when not limited to powers of two. With powerOf2
		// the test expects 4.
		assertEquals(4, BitmapSizeUtils.computeSampleSize(PHOTO, BOX, ScaleType.FIT_INSIDE, true));
		assertEquals(8, BitmapSizeUtils.computeSampleSize(PHOTO, BOX, ScaleType.FIT_INSIDE, false));
		// CROP takes the smaller ratio, 3. Limited to powers of two, that drops to 2.
		assertEquals(2, BitmapSizeUtils.computeSampleSize(PHOTO, BOX, ScaleType.CROP, true));
		assertEquals(3, BitmapSizeUtils.computeSampleSize(PHOTO, BOX, ScaleType.CROP, false));
		// Smaller than the target: never below 1.
		assertEquals(1, BitmapSizeUtils.computeSampleSize(new ImageSize(100, 100), BOX, ScaleType.CROP, false));
		// Raised until the decoded size fits the 2048 limit.
		ImageSize wide = new ImageSize(10000, 100);
		// CROP alone would give 10000/5000 = 2, but the decoded width must stay within 2048. In
		// powers of two, 10000/4 = 2500 is too wide and 10000/8 = 1250 fits, so 8. In plain steps,
		// 10000/5 = 2000 fits, so 5.
		assertEquals(8, BitmapSizeUtils.computeSampleSize(wide, new ImageSize(5000, 100), ScaleType.CROP, true));
		assertEquals(5, BitmapSizeUtils.computeSampleSize(wide, new ImageSize(5000, 100), ScaleType.CROP, false));
		// 5000/2 = 2500 exceeds 2048, while 5000/3 ≈ 1667 fits.
		assertEquals(3, BitmapSizeUtils.computeMaxSampleSize(new ImageSize(5000, 1000)));
	}

	@Test
	public void scaleKeepsAspectRatio() {
		ImageSize src = new ImageSize(1000, 500);
		ImageSize dst = new ImageSize(400, 400);
		// The ratios are 400/1000 = 0.4 and 400/500 = 0.8. FIT_INSIDE takes the smaller and CROP
		// the larger.
		assertEquals(0.4f, BitmapSizeUtils.computeScale(src, dst, ScaleType.FIT_INSIDE, false), 1e-6);
		assertEquals(0.8f, BitmapSizeUtils.computeScale(src, dst, ScaleType.CROP, false), 1e-6);
		// Upscaling only when powerOf2Scale allows it.
		ImageSize big = new ImageSize(2000, 2000);
		// Against 2000x2000 the CROP scale would be 4. Without powerOf2 it is held at 1, so the
		// image is not enlarged.
		assertEquals(1f, BitmapSizeUtils.computeScale(src, big, ScaleType.CROP, false), 1e-6);
		assertEquals(4f, BitmapSizeUtils.computeScale(src, big, ScaleType.CROP, true), 1e-6);
	}

	@Test
	public void targetSizeFallsBackPerAxis() {
		// The provider's width of 0 falls back to the default's 480, while its height of 300 is
		// kept.
		ImageSize t = BitmapSizeUtils.resolveTargetSize(new ImageSizeProvider() {
			public int getWidth() { return 0; }
			public int getHeight() { return 300; }
		}, new ImageSize(480, 800));
		assertEquals(480, t.getWidth());
		assertEquals(300, t.getHeight());
	}
}
