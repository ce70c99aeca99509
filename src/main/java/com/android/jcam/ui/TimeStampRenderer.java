package com.android.jcam.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.android.camera.ui.OverlayRenderer;
import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.util.ScreenLayoutUtil;
import com.android.jcam.util.TimeTickHelper;

import java.util.Date;

/**
 * Draws the chosen time stamp over the preview, lets it be dragged, and draws it onto the
 * captured picture at the same place. The place is kept as the stamp's centre relative to the
 * picture area (0..1), and its size relative to the picture's short side, so preview and picture
 * match.
 */
public class TimeStampRenderer extends OverlayRenderer {
    /**
     * Both keys are written and removed together, so restoreDrawRectIfNeeded checks only the X
     * key.
     */
    private static final String KEY_POSITION_X = "time_stamp_position_x";
    private static final String KEY_POSITION_Y = "time_stamp_position_y";

    /**
     * These are centre fractions of the picture area: 70% across and 92% down.
     */
    private static final float DEFAULT_X = 0.7f;
    private static final float DEFAULT_Y = 0.92f;
    /**
     * A stamp bitmap is drawn at (its width / REFERENCE_WIDTH) of the picture's short side.
     */
    private static final float REFERENCE_WIDTH = 1080f;
    private static final int TEXT_COLOR = 0xffffffff;

    private final Context mContext;
    private final TimeTickHelper mTimeTickHelper;
    private TimeStampManager.TimeStamp mTimeStamp;
    private Bitmap mBitmap;
    private float mRatio = 4f / 3f;
    private int mOrientation;
    private float mCenterX = DEFAULT_X;
    private float mCenterY = DEFAULT_Y;
    private boolean mDragging;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Runnable mTimeTick = new Runnable() {
        @Override
        public void run() {
            refreshBitmap();
            update();
        }
    };

    public TimeStampRenderer(Context context, TimeTickHelper timeTickHelper) {
        mContext = context;
        mTimeTickHelper = timeTickHelper;
        // hidden until a stamp is chosen
        mVisible = false;
    }

    public void setTimeStamp(TimeStampManager.TimeStamp timeStamp) {
        mTimeStamp = timeStamp;
        refreshBitmap();
        update();
    }

    public TimeStampManager.TimeStamp getTimestamp() {
        return mTimeStamp;
    }

    /**
     * While shown, the stamp is redrawn on every minute tick.
     */
    @Override
    public void setVisible(boolean visible) {
        // super goes first so mVisible is already set when refreshBitmap, which builds a bitmap
        // only while visible, runs.
        super.setVisible(visible);
        if (mTimeTickHelper != null) {
            if (visible) {
                mTimeTickHelper.register(mTimeTick);
            } else {
                mTimeTickHelper.unregister(mTimeTick);
            }
        }
        // Hiding releases the bitmap; showing rebuilds it with the current time.
        refreshBitmap();
        update();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        update();
    }

    /**
     * The picture's height over its width: 4/3 or 1.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        update();
    }

    /**
     * Moves the stamp back to where it was last dragged to, if it ever was.
     */
    public void restoreDrawRectIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs.contains(KEY_POSITION_X)) {
            mCenterX = prefs.getFloat(KEY_POSITION_X, DEFAULT_X);
            mCenterY = prefs.getFloat(KEY_POSITION_Y, DEFAULT_Y);
            update();
        }
    }

    /**
     * Places the stamp at the centre of rect (overlay pixels) and keeps that place; null puts it
     * back at its default place.
     */
    public void updateDrawRect(RectF rect) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        if (rect == null) {
            mCenterX = DEFAULT_X;
            mCenterY = DEFAULT_Y;
            editor.remove(KEY_POSITION_X).remove(KEY_POSITION_Y).commit();
        } else {
            RectF area = getPictureArea();
            // Before the overlay has a size the area is empty, so the old place is kept, though it
            // is still saved.
            if (area.width() > 0 && area.height() > 0) {
                mCenterX = clamp((rect.centerX() - area.left) / area.width());
                mCenterY = clamp((rect.centerY() - area.top) / area.height());
            }
            editor.putFloat(KEY_POSITION_X, mCenterX).putFloat(KEY_POSITION_Y, mCenterY).commit();
        }
        update();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void refreshBitmap() {
        if (mBitmap != null) {
            // The old bitmap is recycled before it is replaced, so it must not be drawn after
            // this.
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mTimeStamp != null && mVisible) {
            mBitmap = mTimeStamp.getTimeStampBitmap(mContext, new Date(), TEXT_COLOR);
        }
    }

    private RectF getPictureArea() {
        return ScreenLayoutUtil.getRectfByRatio(getWidth(), getHeight(), mRatio);
    }

    /**
     * Where the stamp goes in an area: centred on the kept place, scaled to the area's short side.
     */
    private RectF getStampRect(RectF area, float centerX, float centerY, boolean turned) {
        // Both the preview and drawOnBitmap scale by the short side, so the stamp covers the same
        // share of the picture. Callers must check that mBitmap is non-null.
        float scale = Math.min(area.width(), area.height()) / REFERENCE_WIDTH;
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        // The stamp is drawn turned, so on the unturned canvas its width and height swap.
        if (turned) {
            float t = w;
            w = h;
            h = t;
        }
        // A centre at 0 or 1 leaves half the stamp outside the area.
        float x = area.left + centerX * area.width();
        float y = area.top + centerY * area.height();
        return new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!mVisible || mBitmap == null) {
            return;
        }
        RectF area = getPictureArea();
        boolean turned = mOrientation % 180 != 0;
        RectF rect = getStampRect(area, mCenterX, mCenterY, turned);
        // turned back against the device's turn, so it reads upright to the user
        canvas.save();
        // After the turn the unswapped size is drawn, which fills rect once turned.
        canvas.rotate(-mOrientation, rect.centerX(), rect.centerY());
        float w = turned ? rect.height() : rect.width();
        float h = turned ? rect.width() : rect.height();
        canvas.drawBitmap(mBitmap, null, new RectF(rect.centerX() - w / 2, rect.centerY() - h / 2,
                rect.centerX() + w / 2, rect.centerY() + h / 2), mPaint);
        canvas.restore();
    }

    /**
     * Draws the stamp onto a captured picture that is already turned upright for the device
     * orientation, at the place it has on the preview.
     */
    public void drawOnBitmap(Bitmap bitmap, int orientation) {
        TimeStampManager.TimeStamp timeStamp = mTimeStamp;
        if (timeStamp == null) {
            return;
        }
        // This is a fresh bitmap with the time of the capture, separate from mBitmap and recycled
        // below.
        Bitmap stamp = timeStamp.getTimeStampBitmap(mContext, new Date(), TEXT_COLOR);
        // the preview's place as seen in a picture taken with the device turned clockwise
        float x, y;
        // This brings any angle into 0..359, e.g. -90 becomes 270.
        switch ((orientation % 360 + 360) % 360) {
            // Example at 90: the preview place (0.7, 0.92) becomes (0.08, 0.7) in the picture.
            case 90: x = 1 - mCenterY; y = mCenterX; break;
            case 180: x = 1 - mCenterX; y = 1 - mCenterY; break;
            case 270: x = mCenterY; y = 1 - mCenterX; break;
            default: x = mCenterX; y = mCenterY; break;
        }
        RectF area = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.min(area.width(), area.height()) / REFERENCE_WIDTH;
        float w = stamp.getWidth() * scale;
        float h = stamp.getHeight() * scale;
        float cx = x * area.width();
        float cy = y * area.height();
        // The stamp is not turned here because the picture is already upright.
        new Canvas(bitmap).drawBitmap(stamp, null,
                new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), mPaint);
        stamp.recycle();
    }

    /**
     * A touch that starts on the stamp drags it; the place is kept when the finger lifts.
     * Returns whether the touch was the stamp's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mVisible || mBitmap == null) {
            return false;
        }
        RectF area = getPictureArea();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test uses the same rectangle as onDraw, so only a touch on the drawn
                // stamp starts a drag.
                mDragging = getStampRect(area, mCenterX, mCenterY, mOrientation % 180 != 0)
                        .contains(event.getX(), event.getY());
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && area.width() > 0 && area.height() > 0) {
                    // The stamp's centre jumps to the finger rather than keeping the grab offset.
                    mCenterX = clamp((event.getX() - area.left) / area.width());
                    mCenterY = clamp((event.getY() - area.top) / area.height());
                    update();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The place is saved once, at the end of the drag, not on every move.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putFloat(KEY_POSITION_X, mCenterX).putFloat(KEY_POSITION_Y, mCenterY).commit();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }
}
