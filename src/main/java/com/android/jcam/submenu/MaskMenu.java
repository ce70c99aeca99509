/*
 * Defines the catalog of face-overlay entries for a camera menu: a fixed static array of
 * sprite-sheet masks and frame/mask pairs, plus hashtag entries built from stored settings. Each
 * MaskItem carries drawable ids, three eye anchor values and a sprite grid size. getMenuBitmap
 * decodes a downsampled thumbnail, cuts out the first grid cell and an optional sub-rectangle,
 * then draws a shadow. HashTagItem reuses the eye fields as placement coordinates, derives a side
 * from them, and renders text through HashTagManager instead of decoding resources.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.jcam.AppSettings;
import com.android.jcam.submenu.HashTagManager.HashTag;
import com.android.jcam.submenu.HashTagManager.Position;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.util.ShapeUtil;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class MaskMenu {

    public static final int MASK_NONE = 0;

    /**
     * First sprite-sheet id; MASK_ITEMS uses MASK_NEW_01 + 0 through + 17.
     */
    public static final int MASK_NEW_01 = 100;

    /**
     * Equals MASK_NEW_01 + 6, entry 6 of MASK_ITEMS; getMenuBitmap gives this id its own shadow.
     */
    public static final int MASK_ANIMAL_CAT_03 = 106;

    /**
     * MASK_ITEMS uses MASK_OLD_01 + 0 through + 13 for three-column strips.
     */
    public static final int MASK_OLD_01 = 300;

    /**
     * MASK_FRAME_01 + 0 through + 5 are frame/sunglass pairs, and the two constants below continue
     * the same run at 506 and 507.
     */
    public static final int MASK_FRAME_01 = 500;

    public static final int MASK_SUNGLASS_DREAMLOVER = 506;
    public static final int MASK_SUNGLASS_MISSKITTEN = 507;

    public static final int HASHTAG_START_INDEX = 10000;

    /**
     * Marks an absent drawable in both the mask and the frame id fields.
     */
    public static final int NO_RESOURCE_ID = -1;

    /**
     * Built with the two-int constructor, which stores the drawable as the mask resource rather
     * than the frame, so this item reports isMaskReady true, isFrameReady false and a 1x1 grid.
     */
    private static final MaskItem mMaskNone = new MaskItem(MASK_NONE, R.drawable.ic_overlay_none);

    public static MaskItem getMaskNoneItem() {
        return mMaskNone;
    }

    /**
     * Menu entry holding drawable ids, eye anchors and a sprite grid; NO_RESOURCE_ID in an id
     * field means that drawable is absent.
     */
    public static class MaskItem extends ImageMenuItem {
        public int mFrameResId = -1;
        public int mMaskResId = -1;
        /**
         * Anchors returned unchanged by the base getters; the MASK_ITEMS entries store values
         * between 0 and 1.
         */
        public float mMaskLeftEyeX = 0;
        public float mMaskRightEyeX = 0;
        public float mMaskEyeY = 0;
        /**
         * Optional crop of the menu thumbnail as fractions of its width and height; while null
         * nothing is cut.
         */
        public RectF mMaskMenuRect;

        // ANI MASK
        public int mMaskAniCol;
        /**
         * Grid columns and rows of the sprite sheet; getMenuBitmap uses only these two, not the
         * count.
         */
        public int mMaskAniRow;
        public int mMaskAniCount;

        /**
         * Five int arguments resolve to the (int, int, float, float, float) overload, so frameId
         * becomes the mask resource, the frame stays NO_RESOURCE_ID and all anchors are 0.
         */
        public MaskItem(int id, int frameId) {
            this(id, frameId, 0, 0, 0);
        }

        /**
         * Mask-only item with a single-cell grid.
         */
        public MaskItem(int id, int maskId, float left, float right, float eye) {
            this(id, -1, maskId, left, right, eye);
        }

        /**
         * Form used by the frame/sunglass entries: both ids are kept, the grid is 1x1x1, and the
         * menu thumbnail comes from maskId because the main constructor prefers it.
         */
        public MaskItem(int id, int frameId, int maskId, float left, float right, float eye) {
            this(id, frameId, maskId, left, right, eye, 1, 1, 1);
        }

        /**
         * @param maskResId ani mask
         */
        public MaskItem(int id, int maskResId, float left, float right, float eye, int aniCol, int aniRow, int aniCount) {
            // Sprite-sheet mask without a frame, as used by the animal and circle entries, e.g. 3,
            // 3, 9 for a three-by-three sheet.
            this(id, -1, maskResId, left, right, eye, aniCol, aniRow, aniCount);
        }

        /**
         * The menu resource is maskId if present, otherwise frameId if present,
         * otherwise NO_RESOURCE_ID.
         */
        public MaskItem(int id, int frameId, int maskId, float left, float right, float eye, int aniCol, int aniRow, int aniCount) {
            // Example: entry 25 passes a frame id and a sunglass id, so the menu resource is the
            // sunglass id; with both ids at -1 it is -1.
            super(id, (maskId != NO_RESOURCE_ID ? maskId : (frameId != NO_RESOURCE_ID ? frameId : NO_RESOURCE_ID)));
            mMaskResId = maskId;
            mMaskLeftEyeX = left;
            mMaskRightEyeX = right;
            mMaskEyeY = eye;

            mMaskAniCol = aniCol;
            mMaskAniRow = aniRow;
            mMaskAniCount = aniCount;

            mFrameResId = frameId;
        }

        /**
         * Chains through the two-int constructor, so maskId lands in mMaskResId with zero anchors
         * and a 1x1 grid; then the frame id overwrites the menu resource, the opposite preference
         * to the main constructor.
         */
        public MaskItem(int id, int frameId, int maskId) {
            this(id, maskId);
            mFrameResId = frameId;
            mResId = mFrameResId;
        }

        /**
         * Decodes the mask resource at full size, not the menu resource: for frame items that is
         * the sunglass image, for sprite sheets the whole sheet.
         */
        @Override
        public Bitmap getBitmap(Context context) {
            return BitmapFactory.decodeResource(context.getResources(), mMaskResId);
        }

        @Override
        public Bitmap getMenuBitmap(Context context) {
            // Two decode passes: bounds only, then pixels with a sample size chosen from one
            // cell's width: 512 px or wider samples by 4, 256 or wider by 2, else 1. A 1536 px
            // sheet with 3 columns has 512 px cells, so it decodes at 384 px with 128 px cells.
            // mMaskAniCol must be nonzero for this division; the constructors set 1 or 3.
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), mResId, opt);

            // ANI PNG resize
            opt.inSampleSize = ((opt.outWidth / mMaskAniCol) >= 512 ? 4 : ((opt.outWidth / mMaskAniCol) >= 256 ? 2 : 1));
            opt.inJustDecodeBounds = false;
            opt.inMutable = true;

            Bitmap maskMenuBitmap = BitmapFactory.decodeResource(context.getResources(), mResId, opt);
            // A failed decode leaves null, which is returned unchanged.
            if (maskMenuBitmap != null) {
                // ANI PNG frame
                if (mFrameResId == NO_RESOURCE_ID && (mMaskAniCol * mMaskAniRow) > 1) {
                    // Frameless sprite sheets show only their top-left cell: a 384x384 sheet of
                    // 3x3 becomes 128x128, a 3x1 strip keeps its full height. The sheet is
                    // recycled after the copy is made.
                    Bitmap frameMenuBitmap = Bitmap.createBitmap(maskMenuBitmap, 0, 0, maskMenuBitmap.getWidth() / mMaskAniCol, maskMenuBitmap.getHeight()
                            / mMaskAniRow);
                    maskMenuBitmap.recycle();
                    maskMenuBitmap = frameMenuBitmap;
                }

                // Fractions apply to the already cut cell and are truncated: rect 0.25, 0, 0.75,
                // 0.5 on 128x128 gives x 32, y 0, width 64, height 64.
                if (mMaskMenuRect != null) {
                    int w = maskMenuBitmap.getWidth(), h = maskMenuBitmap.getHeight();
                    Bitmap subMenuBitmap = Bitmap.createBitmap(maskMenuBitmap, (int) (mMaskMenuRect.left * w), (int) (mMaskMenuRect.top * h),
                            (int) (mMaskMenuRect.width() * w), (int) (mMaskMenuRect.height() * h));
                    maskMenuBitmap.recycle();
                    maskMenuBitmap = subMenuBitmap;
                }

                // Only id 106 gets the 5,5 offset and the other colour; every other item,
                // mMaskNone included, uses 3,3.
                if (this.mId == MASK_ANIMAL_CAT_03) {
                    ShapeUtil.drawShadow(maskMenuBitmap, 5, 5, 0x8f000000);
                } else {
                    ShapeUtil.drawShadow(maskMenuBitmap, 3, 3, 0x8f9f9f9f);
                }
            }
            return maskMenuBitmap;
        }

        /**
         * Returns a new bitmap of the same size and config with a translucent rounded rectangle
         * (corner radius a quarter of the width) behind the input, then recycles the input, so
         * callers must not use it afterwards; null gives null.
         */
        protected Bitmap drawBackground(Bitmap bitmap) {
            Bitmap ret = null;
            if (bitmap == null) {
                ret = null;
            } else {
                Drawable d = ShapeUtil.getRoundedRectDrawable(0x203f3f3f, (bitmap.getWidth() / 4f));
                ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(ret);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(canvas);
                canvas.drawBitmap(bitmap, 0, 0, null);

                bitmap.recycle();
            }
            return ret;
        }

        /**
         * Base getters ignore the size argument; HashTagItem overrides them to scale by size.
         */
        public float getLeftEyeX(int width) {
            return mMaskLeftEyeX;
        }

        public float getRightEyeX(int width) {
            return mMaskRightEyeX;
        }

        public float getEyeY(int height) {
            return mMaskEyeY;
        }

        /**
         * True whenever a mask id was supplied, which includes mMaskNone; HashTagItem replaces
         * this with a text check.
         */
        public boolean isMaskReady() {
            return mMaskResId != NO_RESOURCE_ID;
        }

        public boolean isFrameReady() {
            return mFrameResId != NO_RESOURCE_ID;
        }
    }

    /**
     * Hashtag entry with no drawables (both ids -1 via the two-int constructor); its eye fields,
     * copied from the tag's Position, pick a side and offset the rendered text.
     */
    public static class HashTagItem extends MaskItem {

        /**
         * Net horizontal shift of the normalized eye X for left or right tags, independent of
         * bitmap width (see getLeftEyeX).
         */
        private static final float SCALE_FACTOR = 0.7f;
        /**
         * Right eye X below 0.2 counts as left, left eye X above 0.8 as right, eye Y above 1.0 as
         * up and below -1.0 as down.
         */
        private static float BOUNDARY_LEFT = 0.2f; // inner-left boundary
        private static float BOUNDARY_TOP = 1.0f;
        private static float BOUNDARY_RIGHT = 0.8f; // inner-right boundary
        private static float BOUNDARY_BOTTOM = -1.0f;

        // HashTag item
        private HashTag mHashTag;

        public HashTagItem(HashTag hashTag) {
            super(hashTag.mId, NO_RESOURCE_ID);
            mHashTag = hashTag;
            mMaskLeftEyeX = mHashTag.mPosition.mLeftEyeX;
            mMaskRightEyeX = mHashTag.mPosition.mRightEyeX;
            mMaskEyeY = mHashTag.mPosition.mEyeY;
        }

        public String getText(Context context) {
            return mHashTag.mText;
        }

        // calculate position of hash tag
        public Position getPosition() {
            // Tests run in order, so horizontal sides win: right eye X 0.1 with eye Y 1.5 gives
            // LEFT, not UP; inside all four bounds gives NONE.
            Position position = Position.NONE;
            if (mMaskRightEyeX < BOUNDARY_LEFT)
                position = Position.LEFT;
            else if (mMaskLeftEyeX > BOUNDARY_RIGHT)
                position = Position.RIGHT;
            else if (mMaskEyeY > BOUNDARY_TOP)
                position = Position.UP;
            else if (mMaskEyeY < BOUNDARY_BOTTOM)
                position = Position.DOWN;
            return position;
        }

        @Override
        public Bitmap getMenuBitmap(Context context) {
            // Menu version uses the fixed-width renderer with true, getBitmap uses makeBitmap with
            // false; both pass the same text, style and side.
            String text = getText(context);
            Position position = getPosition();
            return HashTagManager.makeBitmapWithFixedWidth(context, text, mHashTag.mStyle, position, true);
        }

        @Override
        public Bitmap getBitmap(Context context) {
            String text = getText(context);
            Position position = getPosition();

            return HashTagManager.makeBitmap(context, text, mHashTag.mStyle, position, false);
        }

        // calculate normalized position (0 ~ 1)
        private float getNormalizedPosition(float pos, int len) {
            // Maps a coordinate laid out against HashTagManager.LAYOUT_FIXED_WIDTH onto length len
            // with 0.5 held fixed, scaling the offset by LAYOUT_FIXED_WIDTH / len. When len equals
            // that width the value is unchanged; when len is twice it, 0.9 becomes 0.7.
            pos = pos - 0.5f;
            pos = pos * HashTagManager.LAYOUT_FIXED_WIDTH;
            pos = (pos / len) + 0.5f;
            return pos;
        }

        // get weighted position value according to image bitmap size
        private float getWeightedX(int width) {
            // Bitmap width over the fixed layout width, times 0.7; a width equal to
            // LAYOUT_FIXED_WIDTH gives 0.7.
            return ((float) width / HashTagManager.LAYOUT_FIXED_WIDTH) * SCALE_FACTOR;
        }

        @Override
        public float getLeftEyeX(int width) {
            // The shift is scaled by width over the fixed width and normalization multiplies
            // offsets by the inverse, so the result moves by exactly 0.7 at any width. The tests
            // match getPosition's first two, so UP, DOWN and NONE tags get no shift.
            float pos = mMaskLeftEyeX;
            if (mMaskRightEyeX < BOUNDARY_LEFT) { // inner-left
                pos -= getWeightedX(width);
            } else if (mMaskLeftEyeX > BOUNDARY_RIGHT) { // inner-right
                pos += getWeightedX(width);
            }
            return getNormalizedPosition(pos, width);
        }

        @Override
        public float getRightEyeX(int width) {
            // Same test and shift as getLeftEyeX, so both eyes move together and keep their scaled
            // gap.
            float pos = mMaskRightEyeX;
            if (mMaskRightEyeX < BOUNDARY_LEFT) { // inner-left
                pos -= getWeightedX(width);
            } else if (mMaskLeftEyeX > BOUNDARY_RIGHT) { // inner-right
                pos += getWeightedX(width);
            }
            return getNormalizedPosition(pos, width);
        }

        @Override
        public float getEyeY(int height) {
            // Vertical value is normalized against height with the same fixed width, but never
            // shifted.
            return getNormalizedPosition(mMaskEyeY, height);
        }

        @Override
        public boolean isMaskReady() {
            // Ready means non-empty text, since the mask id is -1 for every hashtag item.
            return (mHashTag.mText != null && mHashTag.mText.length() > 0);
        }
    }

    /**
     * Returns the shared static array itself, so any change to an entry, such as mMaskMenuRect, is
     * seen by every caller; context is not used.
     */
    public static MaskItem[] getMaskItems(Context context) {
        return MASK_ITEMS;
    }

    public static HashTagItem[] getHashtagItem(Context context) {
        // One item per stored tag in list order, each passed through checkValid first; an empty
        // list gives an empty array.
        ArrayList<HashTag> hashTagList = AppSettings.readHashTagList(context);
        HashTagItem[] hashTagItems = new HashTagItem[hashTagList.size()];
        HashTag hashTag;
        for (int i = 0; i < hashTagItems.length; i++) {
            hashTag = hashTagList.get(i);
            hashTag.checkValid();
            hashTagItems[i] = new HashTagItem(hashTag);
        }
        return hashTagItems;
    }

    /**
     * Array order is not id order: ids 307 to 313 come after the 500 block. Entries 0 to 17 are
     * nine-frame 3x3 sheets, 18 to 24 and 33 to 39 three-column strips, and 25 to 32
     * frame/sunglass pairs with a 1x1 grid.
     */
    public static final MaskItem[] MASK_ITEMS = new MaskItem[] {
            // ANI MENU
            /* 0 */ new MaskItem(MASK_NEW_01, R.drawable.mask_animal_cat_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 1 */ new MaskItem(MASK_NEW_01 + 1, R.drawable.mask_animal_cat_02, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 2 */ new MaskItem(MASK_NEW_01 + 2, R.drawable.mask_animal_dog_03, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 3 */ new MaskItem(MASK_NEW_01 + 3, R.drawable.mask_animal_heart_04, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 4 */ new MaskItem(MASK_NEW_01 + 4, R.drawable.mask_animal_rabbit_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 5 */ new MaskItem(MASK_NEW_01 + 5, R.drawable.mask_animal_rabbit_02, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 6 */ new MaskItem(MASK_NEW_01 + 6, R.drawable.mask_animal_cat_03, 0.39f, 0.61f, 0.55f, 3, 3, 9),
            /* 7 */ new MaskItem(MASK_NEW_01 + 7, R.drawable.mask_cat_nose_01, 0.39f, 0.61f, 0.67f, 3, 3, 9),
            /* 8 */ new MaskItem(MASK_NEW_01 + 8, R.drawable.mask_cat_nose_02, 0.39f, 0.61f, 0.45f, 3, 3, 9),
            /* 9 */ new MaskItem(MASK_NEW_01 + 9, R.drawable.mask_cat_nose_03, 0.39f, 0.61f, 0.45f, 3, 3, 9),
            /* 10 */ new MaskItem(MASK_NEW_01 + 10, R.drawable.mask_eye_mozaic, 0.35f, 0.65f, 0.45f, 3, 3, 9),
            /* 11 */ new MaskItem(MASK_NEW_01 + 11, R.drawable.mask_animal_bear_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 12 */ new MaskItem(MASK_NEW_01 + 12, R.drawable.mask_ribbon_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 13 */ new MaskItem(MASK_NEW_01 + 13, R.drawable.mask_animal_fox_01, 0.39f, 0.61f, 0.60f, 3, 3, 9),
            /* 14 */ new MaskItem(MASK_NEW_01 + 14, R.drawable.mask_black_ear_01, 0.39f, 0.61f, 0.55f, 3, 3, 9),
            /* 15 */ new MaskItem(MASK_NEW_01 + 15, R.drawable.mask_animal_rabbit_03, 0.37f, 0.63f, 1.0f, 3, 3, 9),
            /* 16 */ new MaskItem(MASK_NEW_01 + 16, R.drawable.mask_sunflower_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            /* 17 */ new MaskItem(MASK_NEW_01 + 17, R.drawable.mask_pinocchio_01, 0.40f, 0.60f, 0.60f, 3, 3, 9),

            // CIRCLE MENU
            /* 18 */ new MaskItem(MASK_OLD_01, R.drawable.mask_animal_01, 0.40f, 0.60f, 0.50f, 3, 1, 3),
            /* 19 */ new MaskItem(MASK_OLD_01 + 1, R.drawable.mask_animal_02, 0.40f, 0.60f, 0.50f, 3, 1, 3),
            /* 20 */ new MaskItem(MASK_OLD_01 + 2, R.drawable.mask_animal_03, 0.40f, 0.60f, 0.50f, 3, 1, 3),
            /* 21 */ new MaskItem(MASK_OLD_01 + 3, R.drawable.mask_animal_05, 0.41f, 0.59f, 0.57f, 3, 1, 3),
            /* 22 */ new MaskItem(MASK_OLD_01 + 4, R.drawable.mask_animal_06, 0.39f, 0.61f, 0.57f, 3, 1, 3),
            /* 23 */ new MaskItem(MASK_OLD_01 + 5, R.drawable.mask_macaron_02, 0.40f, 0.60f, 0.50f, 3, 1, 3),
            /* 24 */ new MaskItem(MASK_OLD_01 + 6, R.drawable.mask_macaron_03, 0.415f, 0.585f, 0.49f, 3, 1, 3),
            /* 25 */ new MaskItem(MASK_FRAME_01, R.drawable.mask_frame_crowes, R.drawable.mask_sunglass_crowes, 0.385f, 0.615f, 0.46f),
            /* 26 */ new MaskItem(MASK_FRAME_01 + 1, R.drawable.mask_frame_jezebel, R.drawable.mask_sunglass_jezebel, 0.385f, 0.615f, 0.46f),
            /* 27 */ new MaskItem(MASK_FRAME_01 + 2, R.drawable.mask_frame_trex, R.drawable.mask_sunglass_trex, 0.385f, 0.615f, 0.46f),
            /* 28 */ new MaskItem(MASK_FRAME_01 + 3, R.drawable.mask_frame_zephyr, R.drawable.mask_sunglass_zephyr, 0.385f, 0.615f, 0.46f),
            /* 29 */ new MaskItem(MASK_FRAME_01 + 4, R.drawable.mask_frame_stones, R.drawable.mask_sunglass_stones, 0.385f, 0.615f, 0.46f),
            /* 30 */ new MaskItem(MASK_FRAME_01 + 5, R.drawable.mask_frame_jimmy, R.drawable.mask_sunglass_jimmy, 0.385f, 0.615f, 0.46f),
            /* 31 */ new MaskItem(MASK_SUNGLASS_DREAMLOVER, R.drawable.mask_frame_dreamlover, R.drawable.mask_sunglass_dreamlover, 0.385f, 0.615f, 0.46f),
            /* 32 */ new MaskItem(MASK_SUNGLASS_MISSKITTEN, R.drawable.mask_frame_misskitten, R.drawable.mask_sunglass_misskitten, 0.385f, 0.615f, 0.46f),

            // CIRCLE MENU
            /* 33 */ new MaskItem(MASK_OLD_01 + 7, R.drawable.mask_sunglass_01, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            /* 34 */ new MaskItem(MASK_OLD_01 + 8, R.drawable.mask_sunglass_02, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            /* 35 */ new MaskItem(MASK_OLD_01 + 9, R.drawable.mask_sunglass_03, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            /* 36 */ new MaskItem(MASK_OLD_01 + 10, R.drawable.mask_sunglass_04, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            /* 37 */ new MaskItem(MASK_OLD_01 + 11, R.drawable.mask_macaron_04, 0.41f, 0.59f, 0.70f, 3, 1, 3),
            /* 38 */ new MaskItem(MASK_OLD_01 + 12, R.drawable.mask_macaron_05, 0.415f, 0.585f, 0.72f, 3, 1, 3),
            /* 39 */ new MaskItem(MASK_OLD_01 + 13, R.drawable.mask_macaron_06, 0.415f, 0.585f, 0.66f, 3, 1, 3),
    };
}
