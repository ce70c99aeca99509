package com.android.jcam;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files behind picture uris.
 */
public class ImageUtil {

    /**
     * The file of a file:// uri, or the file a media store uri points at; null when there is none.
     */
    public static File getLocalFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        // Uris without a DATA column may throw; that is treated as no file.
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // Only the first row is used. A null DATA value counts as no file.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new File(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // no data column for this uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
