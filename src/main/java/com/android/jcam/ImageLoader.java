package com.android.jcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from a uri at a size the screen needs.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Decodes the picture at uri, halving it until its long side (its short side with useMin) is
     * at most maxSide. The full size goes to originalBounds when that is not null. Null when the
     * picture can't be read.
     */
    public static Bitmap loadConstrainedBitmap(Uri uri, Context context, int maxSide,
            Rect originalBounds, boolean useMin) {
        if (uri == null || context == null || maxSide <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating pixels,
        // so a very large picture costs no memory here.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (originalBounds != null) {
            // BitmapFactory reports -1 when the size can't be read; clamping to 0 gives callers an
            // empty rect rather than a negative one.
            originalBounds.set(0, 0, Math.max(width, 0), Math.max(height, 0));
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        int side = useMin ? Math.min(width, height) : Math.max(width, height);
        int sampleSize = 1;
        // Powers of two only. For example, side 4000 and maxSide 1080 try 1, 2 and then 4, because
        // 4000 / 4 = 1000 is at most 1080.
        while (side / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds from the first pass does not carry over. decode()
        // opens the uri again because the first stream is closed.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            // A read or permission failure ends as null, the same as a picture that can't be
            // decoded.
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            // Runs on every path, including when openInputStream threw and in is still null.
            close(in);
        }
    }

    /**
     * The clockwise rotation in degrees the picture's EXIF asks for, 0 when it has none.
     */
    public static int getMetadataRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
