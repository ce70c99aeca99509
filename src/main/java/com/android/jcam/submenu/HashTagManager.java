/*
 * Renders hashtag labels as bitmaps and builds the default hashtag list. makeBitmap measures the
 * text with a StaticLayout and sizes a rounded background through ShapeUtil. It then adds a
 * triangular tail on the side named by Position, an optional pattern and an optional shadow, and
 * draws the text last. Each HashTag pairs an id and text with a HashtagStyle, which selects a
 * color or a pattern drawable, and a HashTagPosition, which holds values relative to the eyes.
 * generateHashTagId and storeDefaultList count ids up from HASHTAG_CUSTOM_START_INDEX, and the
 * default list is handed to AppSettings.writeHashTagList.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.android.jcam.AppSettings;
import com.android.jcam.util.AppUtil;
import com.android.jcam.util.ShapeUtil;
import com.welsatia.s10cam.selfie.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HashTagManager {
    private static final String TAG = "HashTagManager";

    /**
     * Half the spread between the left-eye and right-eye X values of each HashTagPosition; leftEye
     * subtracts it and rightEye adds it.
     */
    private static final float HASHTAG_DEFAULT_DISTANCE = 0.2f;

    private static final float LEFT_POS_EYE_X = -0.6f;
    private static final float RIGHT_POS_EYE_X = 1.6f;
    private static final float EYE_Y_CENTER = 0.0f;

    private static float FONT_SIZE = 25f;
    public static float ROUNDED_RADIOUS = 7f;
    /**
     * 25 * 8.5 = 212.5, truncated to 212 pixels. makeBitmap also measures text at this width when
     * it fits the label to its text.
     */
    public static final int LAYOUT_FIXED_WIDTH = (int) (FONT_SIZE*8.5f);
    public static final int LAYOUT_MAX_WIDTH = LAYOUT_FIXED_WIDTH;

    private static int PADDING_DEFAULT = 10;

	// Eye coordinates at which a hashtag is placed around the face
	public enum HashTagPosition {
        /**
         * With the 0.2 spread, OutsideLeft gets -0.8 and -0.4 and OutsideRight gets 1.4 and 1.8.
         * OutsideTop and OutsideBottom both get 0.3 and 0.7 and differ only in their Y value.
         */
        OutsideLeft(leftEye(LEFT_POS_EYE_X), rightEye(LEFT_POS_EYE_X), EYE_Y_CENTER),
        OutsideRight(leftEye(RIGHT_POS_EYE_X), rightEye(RIGHT_POS_EYE_X), EYE_Y_CENTER),
        OutsideTop(leftEye(0.5f), rightEye(0.5f), 2.1f),
        OutsideBottom(leftEye(0.5f), rightEye(0.5f), -1.1f);

		float mLeftEyeX;
		float mRightEyeX;
		float mEyeY;

		HashTagPosition(float leftEyeX, float rightEyeX, float eyeY) {

			mLeftEyeX = leftEyeX;
			mRightEyeX = rightEyeX;
			mEyeY = eyeY;
		}

		public static HashTagPosition getDefault() {
			return OutsideTop;
		}
	};

	private static float leftEye(float x) {

		return x - HASHTAG_DEFAULT_DISTANCE;
	}

	private static float rightEye(float x) {

		return x + HASHTAG_DEFAULT_DISTANCE;
	}

    /**
     * First id for hashtags; both storeDefaultList and generateHashTagId count up from here.
     */
    public static final int HASHTAG_CUSTOM_START_INDEX = 10000;
	
	/**
	 * Id of HashTag, HashTag Text, Style, Position
	 */
	public static class HashTag implements Serializable {
		
		public int mId;
		public String mText;
		public HashtagStyle mStyle = HashtagStyle.getDefault();
		public HashTagPosition mPosition = HashTagPosition.getDefault();
		
		public HashTag(int id, String text, HashtagStyle style, HashTagPosition position) {
			
			mId = id;
			mText = text;
			mStyle = style;
			mPosition = position;
		}

		/**
		 * The constructor stores null style or position as given; this swaps them for the defaults
		 * so later code can read both fields.
		 */
		public void checkValid() {

			if (mStyle == null)
				mStyle = HashtagStyle.getDefault();
			if (mPosition == null)
				mPosition = HashTagPosition.getDefault();
		}
	}
	
	/**
	 * Background of a label. COLOR styles keep a color in background, while pattern styles keep a
	 * drawable resource id there. fontColor falls back to TEXT_DEFAULT_COLOR when a constructor is
	 * given none.
	 */
	public enum HashtagStyle {

		Style_1(0xafffffff), Style_2(0xaff4f1ce),
		Style_3(0xaff7cdde), Style_4(0xaf9dd4ea),
		Style_5(0xafe0cce2), 
		Style_6(0xaf494949, 0xffffffff),
		Style_7(StyleType.PATTERN_REPEAT, R.drawable.hashtag_pattern1, 0xff000000),
		Style_8(StyleType.PATTERN_STRETCH, R.drawable.hashtag_pattern2, 0xff000000),
		Style_9(StyleType.PATTERN_STRETCH, R.drawable.hashtag_pattern3, 0xffffffff),
		Style_10(StyleType.PATTERN_REPEAT, R.drawable.hashtag_pattern4),
		Style_11(StyleType.PATTERN_STRETCH, R.drawable.hashtag_pattern5, 0xffffffff),
		Style_None(0x00000000);

        static final int TEXT_DEFAULT_COLOR = 0xff574759;

        HashtagStyle(int backgroundColor, int fontColor) {
            this.type = StyleType.COLOR;
            this.background = backgroundColor;
            this.fontColor = fontColor;
        }

		HashtagStyle(StyleType type, int background, int fontColor) {
			this.type = type;
			this.background = background;
			this.fontColor = fontColor;
		}

		HashtagStyle(StyleType type, int background) {
			this(type, background, TEXT_DEFAULT_COLOR);
		}

        HashtagStyle(int i) {
            this(i, TEXT_DEFAULT_COLOR);
        }

        // backColor & fontColor
		public StyleType type = StyleType.COLOR;
		private int background;
		public int fontColor;

        /**
         * Pattern styles return a fixed fill color here, because their background field holds a
         * resource id rather than a color.
         */
        public int getColor() {
            return this.type != StyleType.COLOR ? 0xafffffff : this.background;
        }

		public int getPatternId() {
			// for a pattern style this is the drawable id, otherwise the color
			return this.background;
		}

		public boolean isPattern() {
			return type != StyleType.COLOR;
		}

		public boolean isPatternRepeat() {
			return type == StyleType.PATTERN_REPEAT;
		}

		public static HashtagStyle getDefault() {
			return Style_1;
		}
	}
	
	public enum StyleType {
		COLOR, PATTERN_REPEAT, PATTERN_STRETCH
	}
	
	/**
	 * The fixed width is LAYOUT_FIXED_WIDTH (212), so the text wraps within 212 - 2*10 = 192
	 * pixels.
	 */
	public static Bitmap makeBitmapWithFixedWidth(Context context, String text, HashtagStyle style, Position pos, boolean addShadow) {
		return makeBitmap(context, text, LAYOUT_FIXED_WIDTH, style, pos, PADDING_DEFAULT, addShadow);
	}

	/**
	 * A width of 0 makes makeBitmap size the label to its widest text line.
	 */
	public static Bitmap makeBitmap(Context context, String text, HashtagStyle style, Position pos, boolean addShadow) {
		return makeBitmap(context, text, 0, style, pos, PADDING_DEFAULT, addShadow);
	}

	public static Bitmap makeBitmap(Context context, String text, int fixedWidth, HashtagStyle style, Position pos, int padding, boolean addShadow) {
		
		Bitmap result = null;
		float fontSize = FONT_SIZE;

		// TEXT_TAIL_LENGTH is 212/15 = 14 in integer math, so tailHalf is 7. With NONE, every side
		// keeps this 7-pixel margin.
		float tailHalf = TEXT_TAIL_LENGTH/2;

		RectF margin = new RectF(tailHalf, tailHalf, tailHalf, tailHalf);
		// The tail side gets the full tail length and the opposite side gets none. For example,
		// LEFT reserves 14 pixels on the right, which is where drawTextTail points the tail.
		switch(pos) {
			case LEFT: margin.right = TEXT_TAIL_LENGTH; margin.left = 0; break;
			case RIGHT: margin.left = TEXT_TAIL_LENGTH; margin.right = 0; break;
			case UP: margin.bottom = TEXT_TAIL_LENGTH; margin.top = 0; break;
			case DOWN: margin.top = TEXT_TAIL_LENGTH; margin.bottom = 0; break;
			case NONE: break;
		}

        // The text gets a drop shadow only on pattern backgrounds or on Style_None.
        boolean withShadow = style.type != StyleType.COLOR || style == HashtagStyle.Style_None;
		int layoutWidth = fixedWidth;
		// Measures at the 212-pixel maximum first, then sets the width to the widest line plus
		// both paddings. A widest line of 100.3 gives ceil 101 + 20 = 121.
		if (fixedWidth <= 0) {
			// fit the width to the widest text line
			StaticLayout layout = new StaticLayout(text, getPaint(context, fontSize, style.fontColor, withShadow), LAYOUT_MAX_WIDTH, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			float w = getMaxLineWidth(layout);
			layoutWidth = (int) Math.ceil(w) + padding*2;
		}

		// This second layout is the one drawn. It wraps within the width minus both paddings, and
		// its height sets the bitmap height.
		StaticLayout layout = new StaticLayout(text, getPaint(context, fontSize, style.fontColor, withShadow), layoutWidth - padding*2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		int layoutHeight = layout.getHeight();
		
        float width = getMaxLineWidth(layout);
		int bitmapWidth = layout.getWidth();

		int width_main = (int) (layoutWidth + margin.left + margin.right);
		int height_main = (int) (layoutHeight + padding*2 + margin.top + margin.bottom);
		Rect rect = new Rect((int) margin.left, (int) margin.top
				, (int) (width_main - margin.right), (int) (height_main - margin.bottom));
		// Narrows the background rectangle to the widest line. With a 192-pixel layout and a
		// 120-pixel widest line, each side moves in by 36. The text stays inside because
		// ALIGN_CENTER centers each line within the full layout width.
		rect.left += (bitmapWidth - width)/2;
		rect.right -= (bitmapWidth - width)/2;
		// Background and tail both use style.getColor(), so the tail joins the rounded box in one
		// color.
		result = ShapeUtil.getRoundedRectBitmap(width_main, height_main, rect, ROUNDED_RADIOUS, style.getColor());
		Canvas canvas = new Canvas(result);

		drawTextTail(canvas, style.getColor(), rect, pos);

		// The pattern goes over the base fill and the tail; the style type decides between repeat
		// and stretch.
		if (style.type != StyleType.COLOR)
			ShapeUtil.drawPattern(context, canvas, style.getPatternId(), style.type == StyleType.PATTERN_REPEAT);

        if (addShadow) {
            // The shadow offset flips its X sign for RIGHT and its Y sign for DOWN; every other
            // position uses (4, 4).
            int offset = 4;
            if (pos == Position.RIGHT)
                ShapeUtil.drawShadow(result, -offset, offset);
            else if (pos == Position.DOWN)
                ShapeUtil.drawShadow(result, offset, -offset);
            else
                ShapeUtil.drawShadow(result, offset, offset);
        }

        // Text starts at the margin plus the padding. It is drawn last so it lies above the
        // background, pattern and shadow, and save/restore undo the translation afterwards.
        float textX = margin.left + padding;
		float textY = margin.top + padding;

		canvas.save();
		canvas.translate(textX, textY);
		layout.draw(canvas);
		canvas.restore();
		
		return result;
	}

    /**
     * Returns the width of the widest line, or 0 when the layout has no lines.
     */
    private static float getMaxLineWidth(StaticLayout layout) {

        float max = 0;
        int lineCount = layout.getLineCount();
        for(int i = 0; i < lineCount; i++) {
            float lineWidth = layout.getLineWidth(i);
            if (lineWidth > max)
                max = lineWidth;
        }
        return max;
    }

	public enum Position { NONE, UP, DOWN, LEFT, RIGHT }
	/**
	 * Static initialization runs this after LAYOUT_FIXED_WIDTH, so the value is 212/15 = 14 by the
	 * time makeBitmap runs.
	 */
	private static int TEXT_TAIL_LENGTH = LAYOUT_FIXED_WIDTH/15;
	
	/**
	 * Fills a triangle whose base sits centered on the edge of bound that faces the tail and whose
	 * tip lies TEXT_TAIL_LENGTH beyond that edge. NONE draws nothing.
	 */
	private static void drawTextTail(Canvas canvas, int bgColor, Rect bound, Position pos) {
		
		if (pos == Position.NONE)
			return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2f);
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

        Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// A base half-width of 7 makes the base 14 pixels wide, the same as the tail length.
		float shortOf = TEXT_TAIL_LENGTH/2;
		PointF startPoint = new PointF(bound.centerX(), bound.centerY());

		switch (pos) {

		// The LEFT tail leaves from the right edge, into the right margin that makmakeBitmap
		// reserved.
		case LEFT:
			startPoint.x = bound.right;
			path.moveTo(startPoint.x + TEXT_TAIL_LENGTH, startPoint.y);
			path.lineTo(startPoint.x, startPoint.y - shortOf);
			path.lineTo(startPoint.x, startPoint.y + shortOf);
			path.lineTo(startPoint.x + TEXT_TAIL_LENGTH, startPoint.y);
			break;
		case RIGHT:
			startPoint.x = bound.left;
			path.moveTo(startPoint.x - TEXT_TAIL_LENGTH, startPoint.y);
			path.lineTo(startPoint.x, startPoint.y - shortOf);
			path.lineTo(startPoint.x, startPoint.y + shortOf);
			path.lineTo(startPoint.x - TEXT_TAIL_LENGTH, startPoint.y);
			break;
		case UP:
			startPoint.y = bound.bottom;
			path.moveTo(startPoint.x, startPoint.y + TEXT_TAIL_LENGTH);
			path.lineTo(startPoint.x - shortOf, startPoint.y);
			path.lineTo(startPoint.x + shortOf, startPoint.y);
			path.lineTo(startPoint.x, startPoint.y + TEXT_TAIL_LENGTH);
			break;
		case DOWN:
			startPoint.y = bound.top;
			path.moveTo(startPoint.x, startPoint.y - TEXT_TAIL_LENGTH);
			path.lineTo(startPoint.x - shortOf, startPoint.y);
			path.lineTo(startPoint.x + shortOf, startPoint.y);
			path.lineTo(startPoint.x, startPoint.y - TEXT_TAIL_LENGTH);
			break;
		default:
			break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Both layouts in makeBitmap get this same fake-bold paint, so measuring and drawing wrap
	 * alike. The sans-serif typeface is set only when a context is given.
	 */
	private static TextPaint getPaint(Context context, float textSize, int fontColor, boolean withShadow) {
		
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fontColor);
		paint.setTextSize(textSize);

        if (withShadow)
		    paint.setShadowLayer(0.2f, 0.5f, 0.5f, 0xffcfcfcf);
		paint.setFakeBoldText(true);

		if (context != null) {
			paint.setTypeface(Typeface.SANS_SERIF);
		}
		return paint;
	}

	// Returns the smallest id from HASHTAG_CUSTOM_START_INDEX on that is not used in the list
	public static int generateHashTagId(ArrayList<HashTag> hashTagList) {
		int id = HashTagManager.HASHTAG_CUSTOM_START_INDEX;
		
		if (hashTagList != null) {
			
			Comparator<HashTag> compare = new Comparator<HashTag>() {

				public int compare(HashTag lhs, HashTag rhs) {
					int result = 0;
					if (lhs.mId < rhs.mId) {
						result = -1;
					} else if (lhs.mId > rhs.mId) {
						result = 1;
					} else {
						// Equal ids still compare as 0; the log only reports them.
						Log.e(TAG, "generateHashTagId, error, duplicated id:" + lhs.mId);
					}
					return  result;
				}
			};
			
			ArrayList<HashTag> newList = new ArrayList<HashTag>(hashTagList);
			Collections.sort(newList, compare);
			for(HashTag each : newList) {
				if (id < each.mId)
					break;
				id++;
			}
		}

		return id;
	}

	/**
	 * Builds the starter hashtags with consecutive ids from 10000 and passes them to
	 * AppSettings.writeHashTagList. When AppUtil.isKorean is true, ten extra tags take ids 10000
	 * to 10009 and the ten shared tags follow from 10010. Otherwise the shared tags use 10000 to
	 * 10009.
	 */
	public static void storeDefaultList(Context context) {
		ArrayList<HashTag> list = new ArrayList<HashTag>();

		int id = HASHTAG_CUSTOM_START_INDEX;
		if (AppUtil.isKorean(context)) {

			list.add(new HashTag(id++, "#존예", HashtagStyle.Style_9, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#안녕", HashtagStyle.Style_2, HashTagPosition.OutsideLeft));
			list.add(new HashTag(id++, "#인생샷", HashtagStyle.Style_3, HashTagPosition.OutsideBottom));
			list.add(new HashTag(id++, "#셀스타그램", HashtagStyle.Style_4, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#일상스타그램", HashtagStyle.Style_5, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#운동하는여자", HashtagStyle.Style_6, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#땡땡이타임", HashtagStyle.Style_1, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#개심심", HashtagStyle.Style_7, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#운동이필요한나", HashtagStyle.Style_8, HashTagPosition.OutsideTop));
			list.add(new HashTag(id++, "#설레임을주는여자", HashtagStyle.Style_9, HashTagPosition.OutsideTop));
		}

        list.add(new HashTag(id++, "#daily", HashtagStyle.Style_10, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#followme", HashtagStyle.Style_11, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#selfie", HashtagStyle.Style_7, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#ootd", HashtagStyle.Style_8, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#f4f", HashtagStyle.Style_9, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#dailylook", HashtagStyle.Style_10, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#swag", HashtagStyle.Style_1, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#bestoftheday", HashtagStyle.Style_11, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#makeup", HashtagStyle.Style_1, HashTagPosition.OutsideTop));
        list.add(new HashTag(id++, "#love", HashtagStyle.Style_6, HashTagPosition.OutsideTop));

		AppSettings.writeHashTagList(context, list);
	}
}
