package com.android.jcam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Bitmap shapes for the menus: circle thumbnails, rounded boxes, shadows and patterns.
 */
public class ShapeUtil {

    private static final int DEFAULT_SHADOW_COLOR = 0x80000000;

    /**
     * The largest centred circle of the bitmap, on a transparent square. Null gives null.
     */
    public static Bitmap makeCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return result;
    }

    public static void drawShadow(Bitmap bitmap, int dx, int dy) {
        drawShadow(bitmap, dx, dy, DEFAULT_SHADOW_COLOR);
    }

    /**
     * Puts a copy of the bitmap's shape, offset by dx/dy and filled with color, behind its pixels.
     * The bitmap must be mutable.
     */
    public static void drawShadow(Bitmap bitmap, int dx, int dy, int color) {
        Bitmap shape = bitmap.extractAlpha();
        Bitmap content = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawBitmap(shape, dx, dy, paint);
        canvas.drawBitmap(content, 0, 0, null);
        shape.recycle();
        content.recycle();
    }

    public static Drawable getRoundedRectDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A transparent w x h bitmap with a rounded box of color at box.
     */
    public static Bitmap getRoundedRectBitmap(int width, int height, Rect box, float radius, int color) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(box), radius, radius, paint);
        return result;
    }

    /**
     * Paints the drawable over what the canvas already holds, leaving transparent pixels alone:
     * tiled when repeat is set, else stretched over the whole canvas.
     */
    public static void drawPattern(Context context, Canvas canvas, int drawableRes, boolean repeat) {
        Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (pattern == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (repeat) {
            paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(bounds, paint);
        } else {
            canvas.drawBitmap(pattern, null, bounds, paint);
        }
        pattern.recycle();
    }
}
