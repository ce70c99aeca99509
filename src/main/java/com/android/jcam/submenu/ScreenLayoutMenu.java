/*
 * Defines the grid layouts offered for plain capture and for multi-filter capture as two fixed
 * tables of ScreenLayoutItem, each pairing an id with an icon, an aspect ratio and a column and
 * row count. MULTICAPTURE_ITEMS holds the plain layouts (flag false) and MULTIFILTER_ITEMS the
 * multi-filter layouts (flag true), listed 4:3 first and then 1:1. The int constants are the ids
 * that both tables and getDefaultMultiFilterSet share. getDefaultMultiFilterSet gives an item from
 * MULTIFILTER_ITEMS a starting list of filter ids with one entry per grid cell, and gives null for
 * any other id.
 */
package com.android.jcam.submenu;

import android.util.Log;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.util.ScreenLayoutUtil;
import com.welsatia.s10cam.selfie.R;

public class ScreenLayoutMenu {
    private static final String TAG = "ScreenLayoutMenu";

    /**
     * Menu item that adds a grid layout to the id and icon held by ImageMenuItem. The table
     * entries are single instances stored in static arrays, so writing to one of these public
     * fields changes that layout for every reader of the table.
     */
    public static class ScreenLayoutItem extends ImageMenuItem {
        /**
         * Aspect ratio of each cell's frame; only the 4:3 and 1:1 values appear in these tables.
         */
        public ScreenLayoutUtil.ScreenLayout mRatio;
        /**
         * Number of rows; 1 for side-by-side layouts such as 3by1.
         */
        public int mRow;
        /**
         * Number of columns; 1 for stacked layouts such as 1by3.
         */
        public int mCol;
        /**
         * True only for the MULTIFILTER_ITEMS entries, and every one of those has a default filter
         * set.
         */
        public boolean mIsMultiFilter;

        /**
         * Takes the column count before the row count, matching the layout names, which also put
         * columns first: LAYOUT_4to3_2by1 is built with col 2 and row 1, and LAYOUT_4to3_1by3 with
         * col 1 and row 3.
         */
        public ScreenLayoutItem(int id, int iconResId, ScreenLayoutUtil.ScreenLayout ratio, int col, int row, boolean isMultiFilter) {
            super(id, iconResId);
            mRatio = ratio;
            mRow = row;
            mCol = col;
            mIsMultiFilter = isMultiFilter;
        }
    }

    // Screen Layout
    static final int LAYOUT_4to3 = 0;
    static final int LAYOUT_4to3_2by1 = 1;
    static final int LAYOUT_4to3_3by1 = 2;
    static final int LAYOUT_4to3_1by2 = 3;
    static final int LAYOUT_4to3_1by3 = 4;
    static final int LAYOUT_4to3_2by2 = 5;
    static final int LAYOUT_4to3_3by3 = 6;

    /**
     * The 1:1 ids repeat the 4:3 pattern shifted by 10, so the last digit tells the grid: 0
     * single, 1 and 2 for two and three columns, 3 and 4 for two and three rows, 5 for 2x2 and 6
     * for 3x3.
     */
    static final int LAYOUT_1to1 = 10;
    static final int LAYOUT_1to1_2by1 = 11;
    static final int LAYOUT_1to1_3by1 = 12;
    static final int LAYOUT_1to1_1by2 = 13;
    static final int LAYOUT_1to1_1by3 = 14;
    static final int LAYOUT_1to1_2by2 = 15;
    static final int LAYOUT_1to1_3by3 = 16;

    // Multi Filter Layout (Unsupported 1 x 1 row/col)
    static final int LAYOUT_4to3_2by1_F = 101;
    /**
     * Multi-filter ids take 101 to 112 for 4:3 and 211 to 222 for 1:1. They must stay distinct
     * from each other and from the plain ids, because getDefaultMultiFilterSet switches on them
     * and a repeated case value will not compile.
     */
    static final int LAYOUT_4to3_1by2_F = 106;
    static final int LAYOUT_4to3_3by1_F = 102;
    static final int LAYOUT_4to3_1by3_F = 107;
    static final int LAYOUT_4to3_4by1_F = 103;
    static final int LAYOUT_4to3_1by4_F = 108;
    static final int LAYOUT_4to3_2by2_F = 111; // 2x2

    static final int LAYOUT_1to1_2by1_F = 211;
    static final int LAYOUT_1to1_1by2_F = 216;
    static final int LAYOUT_1to1_3by1_F = 212;
    static final int LAYOUT_1to1_1by3_F = 217;
    static final int LAYOUT_1to1_4by1_F = 213;
    static final int LAYOUT_1to1_1by4_F = 218;
    static final int LAYOUT_1to1_1by5_F = 219;
    static final int LAYOUT_1to1_1by6_F = 220;
    static final int LAYOUT_1to1_2by2_F = 221;
    static final int LAYOUT_4to3_5by1_F = 104;
    static final int LAYOUT_4to3_6by1_F = 105;
    static final int LAYOUT_4to3_1by5_F = 109;
    static final int LAYOUT_4to3_1by6_F = 110;
    static final int LAYOUT_1to1_5by1_F = 214;
    static final int LAYOUT_1to1_6by1_F = 215;
    static final int LAYOUT_4to3_3by3_F = 112;
    static final int LAYOUT_1to1_3by3_F = 222;

    /**
     * Returns the default filter ids for a multi-filter layout. The array length equals the item's
     * col times row: LAYOUT_4to3_2by2_F (2x2) gets four ids, and LAYOUT_1to1_3by1_F (3x1) gets
     * three. Every item in MULTIFILTER_ITEMS has a case here. Ids from MULTICAPTURE_ITEMS, and _F
     * constants absent from that table, fall to the default, which logs and returns null, so
     * callers must handle null. A null item throws when its mId is read.
     */
    public static final int[] getDefaultMultiFilterSet(ScreenLayoutItem item) {
        int[] filterIds = null;
        // Matches on the id inherited from ImageMenuItem, so the ratio and grid fields play no
        // part in the choice.
        switch (item.mId) {
            // 4:3 Ratios
            case LAYOUT_4to3_2by1_F:
                // Each call builds a new array, so a caller may change the returned ids without
                // altering later defaults.
                filterIds =  new int[] {203, 24}; break;
            case LAYOUT_4to3_1by2_F:
                filterIds =  new int[] {305, 225}; break;
            case LAYOUT_4to3_3by1_F:
                filterIds =  new int[] {54, 2201, 303}; break;
            case LAYOUT_4to3_2by2_F:
                filterIds =  new int[] {54, 132, 56, 206}; break;
            case LAYOUT_4to3_1by3_F:
                filterIds =  new int[] {2021, 132, 201}; break;
            case LAYOUT_4to3_4by1_F:
                filterIds =  new int[] {2018, 2019, 224, 2053}; break;
            case LAYOUT_4to3_1by4_F:
                filterIds =  new int[] {60, 59, 128, 99}; break;

            // 1:1 Ratios
            case LAYOUT_1to1_2by1_F:
                filterIds =  new int[] {19, 221}; break;
            case LAYOUT_1to1_1by2_F:
                filterIds =  new int[] {132, 211}; break;
            case LAYOUT_1to1_3by1_F:
                filterIds =  new int[] {90, 132, 86}; break;
            case LAYOUT_1to1_1by3_F:
                filterIds =  new int[] {19, 86, 88}; break;
            case LAYOUT_1to1_4by1_F:
                filterIds =  new int[] {102, 101, 2201, 44}; break;
            case LAYOUT_1to1_1by4_F:
                filterIds =  new int[] {24, 23, 19, 26}; break;
            // Holds the same ids as the 4:3 2x2 case but in its own array, so changing one result
            // leaves the other untouched.
            case LAYOUT_1to1_2by2_F:
                filterIds =  new int[] {54, 132, 56, 206}; break;
            default:
                Log.e(TAG, "default multi filters are null");
        }

        return filterIds;
    }

    /**
     * Within each ratio the plain layouts run single, 2x1, 3x1, 1x2, 1x3, 2x2, 3x3. The
     * multi-filter table below runs 2x1, 1x2, 3x1, 1x3, 4x1, 1x4, 2x2 and has no single-cell
     * entry. Readers that iterate these arrays see entries in this order.
     */
    public static final ScreenLayoutItem[] MULTICAPTURE_ITEMS = {
            // 4:3 ratio
            new ScreenLayoutItem(LAYOUT_4to3, R.drawable.ic_screenlayout_4to3, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by1, R.drawable.ic_screenlayout_4to3_2by1, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 2, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by1, R.drawable.ic_screenlayout_4to3_3by1, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 3, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by2, R.drawable.ic_screenlayout_4to3_1by2, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by3, R.drawable.ic_screenlayout_4to3_1by3, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 3, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by2, R.drawable.ic_screenlayout_4to3_2by2, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 2, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by3, R.drawable.ic_screenlayout_4to3_3by3, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 3, 3, false),

            // 1:1 ratio
            new ScreenLayoutItem(LAYOUT_1to1, R.drawable.ic_screenlayout_1to1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by1, R.drawable.ic_screenlayout_1to1_2by1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 2, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by1, R.drawable.ic_screenlayout_1to1_3by1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 3, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by2, R.drawable.ic_screenlayout_1to1_1by2, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by3, R.drawable.ic_screenlayout_1to1_1by3, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 3, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by2, R.drawable.ic_screenlayout_1to1_2by2, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 2, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by3, R.drawable.ic_screenlayout_1to1_3by3, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 3, 3, false),
    };

    // Multi Filter Layout
    public static final ScreenLayoutItem[] MULTIFILTER_ITEMS = {

            // 4:3 ratio
            new ScreenLayoutItem(LAYOUT_4to3_2by1_F, R.drawable.ic_screenlayout_f_4to3_2by1, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 2, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by2_F, R.drawable.ic_screenlayout_f_4to3_1by2, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 2, true),
            new ScreenLayoutItem(LAYOUT_4to3_3by1_F, R.drawable.ic_screenlayout_f_4to3_3by1, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 3, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by3_F, R.drawable.ic_screenlayout_f_4to3_1by3, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 3, true),
            new ScreenLayoutItem(LAYOUT_4to3_4by1_F, R.drawable.ic_screenlayout_f_4to3_4by1, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 4, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by4_F, R.drawable.ic_screenlayout_f_4to3_1by4, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 1, 4, true),
            new ScreenLayoutItem(LAYOUT_4to3_2by2_F, R.drawable.ic_screenlayout_f_4to3_2by2, ScreenLayoutUtil.ScreenLayout.Ratio_4to3, 2, 2, true),

            // 1:1 ratio
            new ScreenLayoutItem(LAYOUT_1to1_2by1_F, R.drawable.ic_screenlayout_f_1to1_2by1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 2, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by2_F, R.drawable.ic_screenlayout_f_1to1_1by2, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 2, true),
            new ScreenLayoutItem(LAYOUT_1to1_3by1_F, R.drawable.ic_screenlayout_f_1to1_3by1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 3, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by3_F, R.drawable.ic_screenlayout_f_1to1_1by3, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 3, true),
            new ScreenLayoutItem(LAYOUT_1to1_4by1_F, R.drawable.ic_screenlayout_f_1to1_4by1, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 4, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by4_F, R.drawable.ic_screenlayout_f_1to1_1by4, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 1, 4, true),
            new ScreenLayoutItem(LAYOUT_1to1_2by2_F, R.drawable.ic_screenlayout_f_1to1_2by2, ScreenLayoutUtil.ScreenLayout.Ratio_1to1, 2, 2, true),
    };
}
