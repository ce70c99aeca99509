package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores pictures in the gallery, in DCIM/Camera: the media store makes the file and takes the
 * JPEG (Android 10 and later), or the file is written there and entered in the media store.
 */
public class Storage {
    private static final String TAG = "Storage";
    private static final String DIRECTORY = Environment.DIRECTORY_DCIM + "/Camera";
    private static final int JPEG_QUALITY = 95;

    /**
     * Stores the bitmap as a JPEG named by the time now. Returns its gallery uri, or null when it
     * could not be stored.
     */
    public static Uri addImage(ContentResolver resolver, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        long now = System.currentTimeMillis();
        // The title has millisecond precision, so two shots in the same second get different
        // names. Locale.US keeps the digits ASCII.
        String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US)
                .format(new Date(now));
        return addImage(resolver, title, now, out.toByteArray(), bitmap.getWidth(),
                bitmap.getHeight());
    }

    /**
     * Returns the picture's gallery uri, or null when it could not be stored.
     */
    public static Uri addImage(ContentResolver resolver, String title, long date, byte[] jpeg,
                               int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);

        // From Android 10 the media store places the file through RELATIVE_PATH and the bytes go
        // through its uri. Before that, the file is written first and its path given in DATA.
        boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        try {
            if (scopedStorage) {
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, DIRECTORY);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(DIRECTORY);
                // The result of mkdirs is not checked. If the folder is missing, the
                // FileOutputStream below throws and null is returned.
                dir.mkdirs();
                File file = new File(dir, title + ".jpg");
                write(new FileOutputStream(file), jpeg);
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.SIZE, jpeg.length);
            }

            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the insert failed, and null is returned.
            if (uri != null && scopedStorage) {
                try {
                    write(resolver.openOutputStream(uri), jpeg);
                } catch (IOException e) {
                    // Removes the empty entry so the gallery has no picture without data. The
                    // rethrow lands in the catch below and returns null.
                    resolver.delete(uri, null, null);
                    throw e;
                }
            }
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "Failed to store image " + title, e);
            return null;
        }
    }

    /**
     * Closes the stream even when the write throws.
     */
    private static void write(OutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Removes the picture from the gallery; the media store deletes its file.
     */
    public static boolean deleteImageWithResult(ContentResolver resolver, Uri uri) {
        try {
            // True only when at least one row was removed.
            return resolver.delete(uri, null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete image: " + uri, e);
            return false;
        }
    }
}
