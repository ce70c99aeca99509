package com.android.camera.exif;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Carries the EXIF data of a source picture over to a new JPEG written from a bitmap.
 */
public class ExifInterface {

    private static final int JPEG_QUALITY = 95;

    /**
     * Tags copied from the source. The orientation is not among them: the bitmap written is
     * already upright.
     */
    private static final String[] TAGS = {
            android.media.ExifInterface.TAG_DATETIME,
            android.media.ExifInterface.TAG_MAKE,
            android.media.ExifInterface.TAG_MODEL,
            android.media.ExifInterface.TAG_FLASH,
            android.media.ExifInterface.TAG_FOCAL_LENGTH,
            android.media.ExifInterface.TAG_WHITE_BALANCE,
            android.media.ExifInterface.TAG_GPS_LATITUDE,
            android.media.ExifInterface.TAG_GPS_LATITUDE_REF,
            android.media.ExifInterface.TAG_GPS_LONGITUDE,
            android.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
            android.media.ExifInterface.TAG_GPS_TIMESTAMP,
            android.media.ExifInterface.TAG_GPS_DATESTAMP,
    };

    private android.media.ExifInterface mSource;

    /**
     * Must come before writeExif for any tags to be copied. If this throws, a source read earlier
     * stays in use.
     */
    public void readExif(String path) throws IOException {
        mSource = new android.media.ExifInterface(path);
    }

    /**
     * Compresses the bitmap to a JPEG at outPath and writes the tags read before into it.
     */
    public void writeExif(Bitmap bitmap, String outPath) throws IOException {
        // The JPEG must be fully written and closed before it is opened again for its EXIF.
        OutputStream out = new FileOutputStream(outPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }

        // Without readExif, the JPEG is written with no copied tags.
        if (mSource != null) {
            android.media.ExifInterface exif = new android.media.ExifInterface(outPath);
            for (String tag : TAGS) {
                String value = mSource.getAttribute(tag);
                // Tags absent from the source are left as the new file has them.
                if (value != null) {
                    exif.setAttribute(tag, value);
                }
            }
            exif.saveAttributes();
        }
    }
}
