/*
 * Builds the list of stamps with the fixed formats at indexes below getDefaultCount(), then
 * appends user stamps parsed from a JSON array in the default shared preferences. Storing writes
 * back only the editable stamps, so the built-in ones are rebuilt from DEFAULT_FORMATS on every
 * load and keep their positions. Each TimeStamp renders its text lines into a centred, shadowed
 * ARGB bitmap, and a user stamp's D-day line comes from getDDay comparing local calendar-day
 * starts.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time stamps a picture can carry: the built-in date and time stamps first, then the D-day
 * stamps the user made, which are the only ones stored.
 */
public class TimeStampManager {
    private static final String TAG = "TimeStampManager";
    private static final String KEY_TIME_STAMP_LIST = "time_stamp_list";

    /**
     * The order here fixes the built-in stamps' positions in the loaded list; a stamp made from
     * one of these has a non-null format, which is what marks it as not editable.
     */
    private static final String[] DEFAULT_FORMATS = {
            "yyyy.MM.dd", "yyyy.MM.dd HH:mm", "HH:mm", "MMM d, yyyy"
    };
    private static final String TARGET_DATE_FORMAT = "yyyy.MM.dd";

    private static final float TEXT_SIZE = 48f;
    private static final int PADDING = 8;
    /**
     * A fixed 24-hour day; getDDay rounds the quotient, so a 23- or 25-hour day across a
     * daylight-saving change still counts as one day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static int getDefaultCount() {
        return DEFAULT_FORMATS.length;
    }

    public static ArrayList<TimeStamp> loadTimeStampList(Context context) {
        ArrayList<TimeStamp> list = new ArrayList<TimeStamp>();
        for (String format : DEFAULT_FORMATS) {
            list.add(new TimeStamp(format));
        }
        String stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_TIME_STAMP_LIST, null);
        // With no stored key, only the built-in stamps are returned.
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // The date is optional: an entry without it loads with a null date, so
                    // needInputDate() reports true; a missing title becomes an empty string and a
                    // missing flag becomes false.
                    Date date = item.has("date") ? new Date(item.getLong("date")) : null;
                    list.add(new TimeStamp(item.optString("title"), date,
                            item.optBoolean("showTargetDate")));
                }
            } catch (JSONException e) {
                Log.e(TAG, "stored time stamps are unreadable", e);
            }
        }
        return list;
    }

    /**
     * Stores the user's stamps of the list; the built-in ones are not stored.
     */
    public static void storeTimeStampList(Context context, ArrayList<TimeStamp> list) {
        JSONArray array = new JSONArray();
        try {
            for (TimeStamp timeStamp : list) {
                if (timeStamp.isEditable()) {
                    JSONObject item = new JSONObject();
                    item.put("title", timeStamp.mTitle);
                    // A null date is left out rather than written, which is how loadTimeStampList
                    // reads it back as null.
                    if (timeStamp.mDate != null) {
                        item.put("date", timeStamp.mDate.getTime());
                    }
                    item.put("showTargetDate", timeStamp.mShowTargetDate);
                    array.put(item);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "storeTimeStampList failed", e);
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_TIME_STAMP_LIST, array.toString()).commit();
    }

    /**
     * A built-in stamp shows the current date or time in its format. A user's stamp shows its
     * title, the days to or since its date (D-3, D-Day, D+2) and, if asked, the date itself.
     */
    public static class TimeStamp {
        private final String mFormat;
        private String mTitle;
        private Date mDate;
        private boolean mShowTargetDate;
        /**
         * Holds the colour of the last bitmap drawn; 0 after a reset, so a comparison with any
         * non-zero colour fails until getTimeStampBitmap runs again.
         */
        private int mFontColor;

        private TimeStamp(String format) {
            mFormat = format;
        }

        public TimeStamp(String title, Date date, boolean showTargetDate) {
            // A null format is what makes isEditable() true for every stamp built through this
            // constructor.
            mFormat = null;
            update(title, date, showTargetDate);
        }

        public String getTitle() {
            return mTitle;
        }

        public Date getDate() {
            return mDate;
        }

        public boolean isShowTargetDate() {
            return mShowTargetDate;
        }

        public boolean isEditable() {
            return mFormat == null;
        }

        public boolean needInputDate() {
            return isEditable() && mDate == null;
        }

        public void update(String title, Date date, boolean showTargetDate) {
            mTitle = title;
            mDate = date;
            mShowTargetDate = showTargetDate;
        }

        /**
         * Whether the last bitmap was drawn in this colour.
         */
        public boolean isEqualFontColor(int color) {
            return mFontColor == color;
        }

        public void resetFontColor() {
            mFontColor = 0;
        }

        /**
         * A built-in stamp gives exactly one line. A user stamp gives zero to three lines: the
         * title if non-empty, then, only when a date is set, the D-day text and optionally the
         * date as yyyy.MM.dd.
         */
        private ArrayList<String> getLines(Date now) {
            ArrayList<String> lines = new ArrayList<String>();
            if (!isEditable()) {
                lines.add(new SimpleDateFormat(mFormat, Locale.getDefault()).format(now));
                return lines;
            }
            if (!TextUtils.isEmpty(mTitle)) {
                lines.add(mTitle);
            }
            if (mDate != null) {
                lines.add(getDDay(mDate, now));
                if (mShowTargetDate) {
                    lines.add(new SimpleDateFormat(TARGET_DATE_FORMAT, Locale.getDefault()).format(mDate));
                }
            }
            return lines;
        }

        public Bitmap getTimeStampBitmap(Context context, Date now, int color) {
            mFontColor = color;
            ArrayList<String> lines = getLines(now);
            // A blank line keeps the bitmap one text line tall instead of only its padding.
            if (lines.isEmpty()) {
                lines.add(" ");
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(TEXT_SIZE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setShadowLayer(2f, 1f, 1f, 0x80000000);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so this is the full height of one line. For example, two lines
            // of height 56.2 with a widest line of 200.3 give a bitmap of 201 + 16 by 113 + 16
            // pixels.
            float lineHeight = metrics.descent - metrics.ascent;
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + PADDING * 2,
                    (int) Math.ceil(lineHeight * lines.size()) + PADDING * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < lines.size(); i++) {
                // Lines are centred horizontally; the baseline sits at the padding plus i line
                // heights minus the ascent, so the top of the first line touches the top padding.
                canvas.drawText(lines.get(i), bitmap.getWidth() / 2f,
                        PADDING + lineHeight * i - metrics.ascent, paint);
            }
            return bitmap;
        }
    }

    /**
     * Whole calendar days from now to target: "D-3" before it, "D-Day" on it, "D+2" after it.
     */
    static String getDDay(Date target, Date now) {
        // Example: a target of the 5th at 00:10 with now on the 2nd at 23:50 differs by three day
        // starts, so days is 3 and the result is "D-3", even though under three full days separate
        // the two times.
        long days = Math.round((startOfDay(target) - startOfDay(now)) / (double) DAY_MILLIS);
        if (days == 0) {
            return "D-Day";
        }
        return days > 0 ? "D-" + days : "D+" + (-days);
    }

    private static long startOfDay(Date date) {
        // Calendar.getInstance() uses the default time zone, so day boundaries are the device's
        // local midnights.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
