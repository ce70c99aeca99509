package com.selladex.loader.utils;

import android.opengl.GLES10;

import com.selladex.loader.core.assist.ImageSize;
import com.selladex.loader.core.assist.ScaleType;
import com.selladex.loader.core.aware.ImageSizeProvider;

/**
 * Contains calculation of sample size and scale of an image relative to a target size.
 */
public final class BitmapSizeUtils {

	/**
	 * Floor for the decode limit, used when the GL query reports a smaller value.
	 */
	private static final int DEFAULT_MAX_SIZE = 2048;

	private static ImageSize maxSize;

	static {
		int[] maxTextureSize = new int[1];
		// The GL maximum texture size lands in the one-element array. It is then raised to at
		// least DEFAULT_MAX_SIZE, so maxSize is never below 2048 on either side.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxBitmapSize = maxTextureSize[0];
		maxBitmapSize = Math.max(maxBitmapSize, DEFAULT_MAX_SIZE);
		maxSize = new ImageSize(maxBitmapSize, maxBitmapSize);
	}

	private BitmapSizeUtils() {
	}

	/**
	 * A positive size from the source wins on each axis; zero or negative falls back to
	 * targetSize. For example, source 0x300 with target 480x800 gives 480x300.
	 */
	public static ImageSize resolveTargetSize(ImageSizeProvider source, ImageSize targetSize) {
		int targetWidth = source.getWidth();
		if ( targetWidth <= 0 ) targetWidth = targetSize.getWidth();
		int targetHeight = source.getHeight();
		if ( targetHeight <= 0 ) targetHeight = targetSize.getHeight();
		return new ImageSize(targetWidth, targetHeight );
	}

	/**
	 * Computes “sample size” according to incoming image size, target size and scale type.
	 *
	 * @param imageSize
	 *            {@linkplain ImageSize Original size} of image
	 * @param targetSize
	 *            {@linkplain ImageSize Target size} of view
	 * @param scaleType
	 *            {@linkplain ScaleType Scale type} for image scaling
	 * @param powerOf2Scale
	 *            Defines whether to force computed sample size to power of 2 or not
	 * @return Computed sample size value
	 */
	public static int computeSampleSize(ImageSize imageSize, ImageSize targetSize, ScaleType scaleType,
			boolean powerOf2Scale) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		// Example, a 4000x3000 image into 500x500: FIT_INSIDE with power of 2 stops at 4 (decoding
		// 1000x750). Plain FIT_INSIDE takes max(8, 6) = 8, and plain CROP takes min(8, 6) = 6.
		int scale = 1;
		switch (scaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					int halfWidth = width / 2;
					int halfHeight = height / 2;
					// Doubles while either side would still exceed the target after one more
					// halving.
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
						scale *= 2;
					}
				} else {
					scale = Math.max(width / targetWidth, height / targetHeight); // max
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					int halfWidth = width / 2;
					int halfHeight = height / 2;
					// Unlike FIT_INSIDE, doubles only while both sides would still exceed the
					// target after one more halving.
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
						scale *= 2;
					}
				} else {
					scale = Math.min(width / targetWidth, height / targetHeight); // min
				}
				break;
		}

		// Integer division gives 0 when the image is smaller than the target, and a sample size
		// must be at least 1.
		if (scale < 1) {
			scale = 1;
		}
		// Whatever the scale type, the result is then raised until the decoded size fits maxSize.
		scale = adjustSampleSize(width, height, scale, powerOf2Scale);

		return scale;
	}

	private static int adjustSampleSize(int width, int height, int sampleSize, boolean powerOf2scale) {
		int maxWidth = maxSize.getWidth();
		int maxHeight = maxSize.getHeight();
		// Grows until each decoded side is within maxSize. A 10000-wide image with a 2048 limit
		// needs 8 when doubling (10000/4 = 2500 is too big) or 5 when stepping by one (10000/5 =
		// 2000).
		while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) { // ||
			if (powerOf2scale) {
				sampleSize *= 2;
			} else {
				sampleSize += 1;
			}
		}

		return sampleSize;
	}

	/**
	 * Smallest sample size that fits maxSize on both axes, with each ratio rounded up. For
	 * example, 5000x1000 with a 2048 limit gives max(3, 1) = 3. The result is not forced to a
	 * power of 2.
	 */
	public static int computeMaxSampleSize( ImageSize imageSize ) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int maxWidth = maxSize.getWidth();
		int maxHeight = maxSize.getHeight();
		//noinspection UnnecessaryLocalVariable
		int sampleSize = Math.max(
				(int)Math.ceil( ((float) width) / maxWidth  ),
				(int)Math.ceil( ((float) height) / maxHeight )
		);
		return sampleSize;
	}

	/**
	 * Computes the scale factor that fits the image size to the target size according to the scale type.
	 * Returns 1 when no scaling is applied.
	 *
	 * @param imageSize
	 *            {@linkplain ImageSize Original size} of image
	 * @param targetSize
	 *            {@linkplain ImageSize Target size} of view
	 * @param scaleType
	 *            {@linkplain ScaleType Scale type} for image scaling
	 * @param powerOf2Scale
	 *            Defines when the scale is applied:
	 *            <ul>
	 *            <li><b>false</b> - only when both computed dimensions are smaller than the source ones</li>
	 *            <li><b>true</b> - whenever both computed dimensions differ from the source ones</li>
	 *            </ul>
	 * @return Computed scale factor
	 */
	public static float computeScale(ImageSize imageSize, ImageSize targetSize, ScaleType scaleType,
			boolean powerOf2Scale) {
		// populate data
		int srcWidth = imageSize.getWidth();
		int srcHeight = imageSize.getHeight();
		int destWidth = targetSize.getWidth();
		int destHeight = targetSize.getHeight();

		float widthScale = ((float) srcWidth) / destWidth;
		float heightScale = ((float) srcHeight) / destHeight;
		// Keeps the aspect ratio by deriving one axis from the other. Example, 1000x500 into
		// 400x400: the scales are 2.5 and 1.25. FIT_INSIDE gives 400x200 (scale 0.4), and CROP
		// gives 800x400 (scale 0.8).
		if ((scaleType == ScaleType.FIT_INSIDE && widthScale >= heightScale)
				|| (scaleType == ScaleType.CROP && widthScale < heightScale)) {
			destHeight = (int) (((float) srcHeight) / widthScale);
		} else {
			destWidth = (int) (((float) srcWidth) / heightScale);
		}

		if ((!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight)
				|| (powerOf2Scale && destWidth != srcWidth && destHeight != srcHeight)) {
			return ((float) destWidth) / srcWidth;
		} else {
			return 1;
		}
	}
}
