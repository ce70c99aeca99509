/*
 * Runs the count on a main-thread handler. startCountDown shows the first value; each pass of
 * remainingSecondsChanged shows the number, may beep, and posts mTick, which calls back with one
 * less until zero, when the listener fires. mCounting marks a run in progress, and mSeconds keeps
 * the timer length, which is shown again when the run ends or is cancelled.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The self-timer: shows the seconds, counts them down once a second with an optional beep, then
 * tells its listener to take the picture.
 */
public class CountDownView extends FrameLayout {

    /**
     * Delay between steps: a start of 3 shows 3, then 2 and 1 a second apart, and reaches the
     * listener about three seconds after the start.
     */
    private static final int TICK = 1000; // msec

    public interface OnCountDownFinishedListener {
        void onCountDownFinished();
    }

    private final TextView mRemainingSecondsView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCountDownFinishedListener mListener;
    private ToneGenerator mBeep;
    private boolean mPlaySound;
    private int mSeconds;
    private int mRemainingSeconds;
    private boolean mCounting;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            remainingSecondsChanged(mRemainingSeconds - 1);
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRemainingSecondsView = new TextView(context);
        mRemainingSecondsView.setTextColor(Color.WHITE);
        mRemainingSecondsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
        mRemainingSecondsView.setShadowLayer(4, 2, 2, Color.BLACK);
        addView(mRemainingSecondsView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCountDownFinishedListener(OnCountDownFinishedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the timer's seconds while no countdown runs.
     */
    public void setText(int seconds) {
        mSeconds = seconds;
        if (!mCounting) {
            mRemainingSecondsView.setText(String.valueOf(seconds));
        }
    }

    public boolean isCountingDown() {
        return mCounting;
    }

    public void startCountDown(int seconds, boolean playSound) {
        // Zero or negative seconds starts nothing and never calls the listener.
        if (seconds <= 0) return;
        mSeconds = seconds;
        mPlaySound = playSound;
        mCounting = true;
        setVisibility(VISIBLE);
        remainingSecondsChanged(seconds);
    }

    public void cancelCountDown() {
        if (!mCounting) return;
        // Removing the pending tick breaks the chain; the listener is not called on cancel.
        mHandler.removeCallbacks(mTick);
        mCounting = false;
        mRemainingSecondsView.setText(String.valueOf(mSeconds));
    }

    private void remainingSecondsChanged(int remaining) {
        mRemainingSeconds = remaining;
        // At zero no beep and no further tick is scheduled, so the chain ends; mCounting is
        // cleared before the listener runs, so the listener sees the count as finished.
        if (remaining == 0) {
            mCounting = false;
            mRemainingSecondsView.setText(String.valueOf(mSeconds));
            if (mListener != null) {
                mListener.onCountDownFinished();
            }
            return;
        }
        mRemainingSecondsView.setText(String.valueOf(remaining));
        if (mPlaySound) {
            if (mBeep == null) {
                // The tone generator is created on the first beep and reused after that.
                mBeep = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            }
            mBeep.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        }
        // The same runnable is posted each time; it reads mRemainingSeconds when it runs.
        mHandler.postDelayed(mTick, TICK);
    }
}
