package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.jcam.submenu.MaskMenu;
import com.android.jcam.util.ScreenLayoutUtil;

/**
 * Overlay of the preview for multi capture: it shows the grid of the screen layout and the shots
 * taken so far, and puts the shots together into one picture, one per cell. It also shows the
 * frame ("logo") of a frame mask and draws it onto the picture.
 */
public class CaptureView extends View {
    private static final int GRID_COLOR = 0xb0ffffff;

    /**
     * A 1 x 1 grid is a single capture; isMultiCapture needs more than one cell.
     */
    private int mCols = 1;
    private int mRows = 1;
    private float mRatio = 4f / 3f;
    private boolean mCaptureAtOnce;
    private int mOrientation;

    private int mCaptureCount;
    private int mFilledCount;
    private Bitmap mCapturedBitmap;

    private int mBackupCaptureCount;
    private int mBackupFilledCount;
    private Bitmap mBackupBitmap;
    /**
     * Kept apart from mBackupBitmap, since a backup with no shots yet holds a null bitmap and is
     * still a backup.
     */
    private boolean mHasBackup;

    private Drawable mLogo;

    private final Paint mGridPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(GRID_COLOR);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * ratio is the picture's height over its width. A new grid drops the shots taken so far.
     */
    public void setScreenLayout(int cols, int rows, float ratio) {
        if (cols != mCols || rows != mRows) {
            clear();
        }
        mCols = cols;
        mRows = rows;
        mRatio = ratio;
        invalidate();
    }

    public void setCaptureAtOnce(boolean captureAtOnce) {
        mCaptureAtOnce = captureAtOnce;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public boolean isMultiCapture() {
        return mCols * mRows > 1;
    }

    public void increaseCaptureCount() {
        mCaptureCount++;
    }

    /**
     * Whether as many shots were asked for as the grid has cells.
     */
    public boolean isCaptureDone() {
        // This counts shots asked for, not shots put in; mFilledCount counts those.
        return mCaptureCount >= mCols * mRows;
    }

    private boolean isTurned() {
        // Orientation is in degrees; at 90 or 270 the upright picture has the grid's columns and
        // rows swapped.
        return mOrientation % 180 != 0;
    }

    /**
     * Puts a shot, upright for the device orientation, into the next cell of the picture, cut
     * to the cell's shape around its centre. Returns true when every cell is filled.
     */
    public boolean setCapturedBitmap(Bitmap shot) {
        // A missing shot fills nothing and only reports whether the grid is already full.
        if (shot == null) {
            return mFilledCount >= mCols * mRows;
        }
        // Example: a 2-column, 1-row grid at 90 degrees gives an upright picture of 1 column and 2
        // rows.
        int cols = isTurned() ? mRows : mCols;
        int rows = isTurned() ? mCols : mRows;
        // The picture is sized from the first shot only; later shots of another size are cut and
        // scaled into the same cells.
        if (mCapturedBitmap == null) {
            // a shot is one cell of the picture
            mCapturedBitmap = Bitmap.createBitmap(shot.getWidth() * cols, shot.getHeight() * rows,
                    Bitmap.Config.ARGB_8888);
        }
        // This method takes rows before columns, unlike makeDivisionRectf.
        Rect[] cells = ScreenLayoutUtil.makeDivisionRect(
                new Rect(0, 0, mCapturedBitmap.getWidth(), mCapturedBitmap.getHeight()), rows, cols, false);
        // Shots beyond the last cell are dropped, but the view is still redrawn and the return
        // stays true.
        if (mFilledCount < cells.length) {
            Rect cell = cells[mFilledCount];
            float cellRatio = (float) cell.height() / cell.width();
            // Example: a 4000 x 3000 shot into a cell of ratio 1 uses its centred 3000 x 3000
            // part.
            RectF source = ScreenLayoutUtil.getRectfByRatio(shot.getWidth(), shot.getHeight(), cellRatio);
            Rect src = new Rect((int) source.left, (int) source.top, (int) source.right, (int) source.bottom);
            new Canvas(mCapturedBitmap).drawBitmap(shot, src, cell, mBitmapPaint);
            mFilledCount++;
        }
        invalidate();
        return mFilledCount >= cells.length;
    }

    /**
     * Hands the put-together picture over to the caller; the view lets go of it.
     */
    public Bitmap getCapturedBitmap() {
        Bitmap bitmap = mCapturedBitmap;
        mCapturedBitmap = null;
        return bitmap;
    }

    public void clear() {
        mCaptureCount = 0;
        mFilledCount = 0;
        mCapturedBitmap = null;
        invalidate();
    }

    /**
     * Keeps the shots taken so far while the camera is switched.
     */
    public void backup() {
        mBackupCaptureCount = mCaptureCount;
        mBackupFilledCount = mFilledCount;
        // This is the same bitmap object, not a copy, so both references share the drawn shots.
        mBackupBitmap = mCapturedBitmap;
        mHasBackup = true;
    }

    public void restore() {
        // restore does nothing without a backup, and a backup can be restored only once.
        if (mHasBackup) {
            mCaptureCount = mBackupCaptureCount;
            mFilledCount = mBackupFilledCount;
            mCapturedBitmap = mBackupBitmap;
            mBackupBitmap = null;
            mHasBackup = false;
            invalidate();
        }
    }

    /**
     * The frame of a frame mask; -1 is none.
     */
    public void setLogoImage(int resId) {
        mLogo = resId != MaskMenu.NO_RESOURCE_ID ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    public boolean isLogoEnabled() {
        return mLogo != null;
    }

    /**
     * Stretches the frame over a picture that is upright for the device orientation, turned as
     * it lay over the preview.
     */
    public void drawLogo(Bitmap bitmap, int orientation) {
        if (mLogo == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        drawTurned(canvas, mLogo, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), orientation);
    }

    /**
     * Draws the drawable so that it covers area after being turned clockwise by degrees.
     */
    private static void drawTurned(Canvas canvas, Drawable drawable, RectF area, int degrees) {
        boolean turned = degrees % 180 != 0;
        // The drawable's bounds take the area's sides swapped, so once turned about the centre it
        // covers the area. Example: a 300 x 400 area at 90 degrees gets 400 x 300 bounds.
        float w = turned ? area.height() : area.width();
        float h = turned ? area.width() : area.height();
        canvas.save();
        canvas.rotate(degrees, area.centerX(), area.centerY());
        drawable.setBounds((int) (area.centerX() - w / 2), (int) (area.centerY() - h / 2),
                (int) (area.centerX() + w / 2), (int) (area.centerY() + h / 2));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = ScreenLayoutUtil.getRectfByRatio(getWidth(), getHeight(), mRatio);
        if (mCapturedBitmap != null) {
            // the picture is upright for the device, so it is turned back over the preview
            float w = isTurned() ? area.height() : area.width();
            float h = isTurned() ? area.width() : area.height();
            canvas.save();
            // This undoes the device turn that setCapturedBitmap built into the picture, so the
            // cells line up with the grid drawn below.
            canvas.rotate(-mOrientation, area.centerX(), area.centerY());
            canvas.drawBitmap(mCapturedBitmap, null, new RectF(area.centerX() - w / 2,
                    area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2), mBitmapPaint);
            canvas.restore();
        }
        if (isMultiCapture()) {
            // This takes columns before rows, unlike makeDivisionRect.
            for (RectF cell : ScreenLayoutUtil.makeDivisionRectf(area, mCols, mRows, false)) {
                canvas.drawRect(cell, mGridPaint);
            }
        }
        if (mLogo != null) {
            // The frame over the preview is never turned; drawLogo turns it for the picture.
            drawTurned(canvas, mLogo, area, 0);
        }
    }
}
