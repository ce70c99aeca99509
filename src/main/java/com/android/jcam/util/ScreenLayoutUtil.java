package com.android.jcam.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Geometry of the screen layouts: the picture area of a ratio and its grid of divisions.
 * Divisions are numbered row by row from the top left, unless columnFirst asks for column by
 * column.
 */
public class ScreenLayoutUtil {

    public enum ScreenLayout {
        Ratio_4to3, Ratio_1to1
    }

    /**
     * The largest rectangle of height/width = ratio centred in width x height.
     */
    public static RectF getRectfByRatio(int width, int height, float ratio) {
        float w = width;
        // Fit the width first and fall back to the height if the result is too tall. Example: 1080
        // x 1920 at 4/3 gives 1080 x 1440 with top 240.
        float h = width * ratio;
        if (h > height) {
            h = height;
            w = height / ratio;
        }
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    public static RectF[] makeDivisionRectf(RectF rect, int col, int row, boolean columnFirst) {
        RectF[] result = new RectF[col * row];
        float w = rect.width() / col;
        float h = rect.height() / row;
        for (int r = 0; r < row; r++) {
            for (int c = 0; c < col; c++) {
                RectF div = new RectF(rect.left + w * c, rect.top + h * r,
                        rect.left + w * (c + 1), rect.top + h * (r + 1));
                // Row by row, cell (r, c) is r * col + c; column by column, it is c * row + r.
                result[columnFirst ? c * row + r : r * col + c] = div;
            }
        }
        return result;
    }

    /**
     * Integer divisions that share their edges and end exactly on the rectangle's edges. Note
     * the argument order: row before col.
     */
    public static Rect[] makeDivisionRect(Rect rect, int row, int col, boolean columnFirst) {
        Rect[] result = new Rect[col * row];
        int w = rect.width();
        int h = rect.height();
        for (int r = 0; r < row; r++) {
            for (int c = 0; c < col; c++) {
                // Each edge is computed from the full size rather than by adding up a cell width,
                // so rounding never builds up. Example: width 100 in 3 columns gives edges 0, 33,
                // 66 and 100.
                Rect div = new Rect(rect.left + w * c / col, rect.top + h * r / row,
                        rect.left + w * (c + 1) / col, rect.top + h * (r + 1) / row);
                result[columnFirst ? c * row + r : r * col + c] = div;
            }
        }
        return result;
    }
}
