/*
 * Draws a continuously animated field of falling snowflakes over the whole view. The constructor
 * loads six flake drawables of growing size. resetSnowFall runs on every size change and on each
 * settled orientation change; it creates an offscreen bitmap, picks a flake count from the view
 * size, and gives each flake a start point in coords plus a repeating TranslateAnimation, wrapped
 * together in drawables. onDraw paints every flake into the bitmap at its start point, copies the
 * bitmap to the screen and invalidates itself so frames keep coming. The direction of fall is
 * chosen from the stored device orientation.
 */
package com.android.jcam.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.camera.util.CameraUtil;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * SnowFallView
 * This is for snow effect.
 *
 */

public class SnowFallView extends View {

    private static final String TAG = "SnowFallView";

    private static final int SNOW_SIZE_DP = 15;
    private static final int SNOW_SIZE_UP_DP = 1;

    // Orientation changes must persist this long (ms) before the snow is reset
    private static final int ORIENTATION_SKIP_DURATION = 1000;

    public enum SnowFallState {
        STOP, PAUSE, PLAY
    };

    private final List<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Six shared flake templates. Every flake whose index has the same remainder mod 6 draws the
     * same Drawable instance, so bounds are set once here, and each flake's position comes only
     * from coords and its animation.
     */
    private final Drawable[] snow_flake = new Drawable[6];
    /**
     * Number of active flakes, replaced by resetSnowFall; onDraw reads exactly this many entries
     * from drawables and coords.
     */
    private int snow_flake_count = 10;

    private SnowFallState mState = SnowFallState.STOP;

    private Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * Start point {x, y} of each flake in pixels, index-aligned with drawables because both are
     * filled in the same loop.
     */
    private int[][] coords;
    /**
     * Minimum fall time in milliseconds per pixel of view height.
     */
    private static final int DURATION = 3;

    private int mDeviceOrientation;
    /**
     * Time when a differing orientation was first reported, or 0 when no change is pending.
     */
    private long mOrientationSkipTimeStamp;

    public SnowFallView(Context context, AttributeSet attr) {
        super(context, attr);
        setFocusable(true);
        setFocusableInTouchMode(true);

        final int snowDefaultSize = CameraUtil.dpToPixel(SNOW_SIZE_DP);
        final int snowSizeUp = CameraUtil.dpToPixel(SNOW_SIZE_UP_DP);

        final int[] colors = { 0xFFFFFFFF, 0xCCFFFFFF, 0x55FFFFFF };

        final int id_snowflake[] = {
            R.drawable.home_macroncolor1,
            R.drawable.home_macroncolor2,
            R.drawable.home_macroncolor3,
            R.drawable.home_macroncolor4,
            R.drawable.home_macroncolor5,
            R.drawable.home_macroncolor6
        };

        for (int i = 0; i < snow_flake.length; i++) {
            // Sizes step up by one dp per template: index 0 is 15 dp and index 5 is 20 dp,
            // converted to pixels.
            final int snowSize = snowDefaultSize + i * snowSizeUp;
            Drawable snow = context.getResources().getDrawable(id_snowflake[i]);
            snow.setBounds(0, 0, snowSize, snowSize);
            snow.setAlpha(150);

            snow_flake[i] = snow;
        }
    }

    public void setSnowFallState(SnowFallState state) {
        mState = state;
    }

    /**
     * Debounces orientation changes: the first call with a differing value only records the time,
     * a matching value cancels the pending change, and a differing call more than 1000 ms later
     * adopts it. For example, with 0 stored, a call with 90 at t=0 arms the timer and a call with
     * 90 at t=1200 stores 90 and rebuilds the snow.
     */
    public void setDeviceOrientation(int orientation) {
        if (orientation == mDeviceOrientation) {
            mOrientationSkipTimeStamp = 0;
            return;
        }
        if (mOrientationSkipTimeStamp == 0) {
            mOrientationSkipTimeStamp = System.currentTimeMillis();
            return;
        }
        long newTimeStamp = System.currentTimeMillis();
        if (newTimeStamp - mOrientationSkipTimeStamp > ORIENTATION_SKIP_DURATION) {
            mDeviceOrientation = orientation;
            resetSnowFall();
            mOrientationSkipTimeStamp = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetSnowFall();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is kept between frames, so it is cleared first or old flake positions would
        // smear.
        mBitmap.eraseColor(Color.TRANSPARENT);

        for (int i = 0; i < snow_flake_count; i++) {
            final Drawable snow = drawables.get(i);
            mCanvas.save();
            // Moves to the flake's start point; the offset from its animation is applied by the
            // wrapped drawable itself.
            mCanvas.translate(coords[i][0], coords[i][1]);
            snow.draw(mCanvas);
            mCanvas.restore();
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // Requests another frame right away, so the view redraws for as long as it is attached.
        invalidate();
    }

    /**
     * Rebuilds all flakes for the current size and orientation. Random.nextInt rejects a
     * non-positive bound, so width and height must both exceed the largest flake size.
     */
    private void resetSnowFall() {
        int orientation = mDeviceOrientation;

        final int width = getWidth(), height = getHeight();

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        final Random random = new Random();
        final Interpolator interpolator = new LinearInterpolator();

        // One flake per 40 px of the longer side, e.g. 1080x1920 gives 48 flakes.
        snow_flake_count = Math.max(width, height) / 40;
        coords = new int[snow_flake_count][];

        drawables.clear();

        for (int i = 0; i < snow_flake_count; i++) {
            final Drawable snow = snow_flake[i % snow_flake.length];
            final int snowSize = snow.getBounds().width();

            // Fall time in ms lies in [3h, 8h); for h = 1920 that is 5760 to 15359 ms, so flakes
            // fall at different speeds.
            final int duration = height * DURATION + random.nextInt(height * 5);
            final int startoffset = random.nextInt(height * 20);

            float fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = 0;

            // orientation/90 picks the direction. Case 0 (default) falls downward from above the
            // top edge, case 1 moves right from beyond the left edge, and cases 2 and 3 run the
            // same paths in reverse by swapping from and to deltas.
            switch (orientation / 90) {
            case 1:
                coords[i] = new int[] {
                    -snowSize,
                    random.nextInt(height - snowSize)
                };
                toXDelta = width + snowSize;
                // Sideways drift of width/10 minus a random amount below width/5. For width 1080
                // this is 108 minus [0, 216), giving -107 to 108 px.
                toYDelta = width / 10 - random.nextInt(width / 5);
                break;
            case 2:
                coords[i] = new int[] {
                    random.nextInt(width - snowSize),
                    -snowSize
                };
                // The flake starts one view height plus its size below its start point and
                // animates back to it, which moves it upward on screen.
                fromYDelta = height + snowSize;
                fromXDelta = height / 10 - random.nextInt(height / 5);
                break;
            case 3:
                coords[i] = new int[] {
                    -snowSize,
                    random.nextInt(height - snowSize)
                };
                fromXDelta = width + snowSize;
                fromYDelta = width / 10 - random.nextInt(width / 5);
                break;
            default:
                coords[i] = new int[] {
                    random.nextInt(width - snowSize),
                    -snowSize
                };
                toYDelta = height + snowSize;
                toXDelta = height / 10 - random.nextInt(height / 5);
                break;
            }

            final Animation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, fromXDelta,
                    Animation.ABSOLUTE, toXDelta,
                    Animation.ABSOLUTE, fromYDelta,
                    Animation.ABSOLUTE, toYDelta
            );
            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            // All four types are ABSOLUTE, so these sizes do not affect the deltas; the call only
            // marks the animation as initialized.
            animation.initialize(10, 10, 10, 10);
            animation.setInterpolator(interpolator);

            drawables.add(new AnimateDrawable(snow, animation));

            // A random delay of up to 20 px-heights in ms staggers the flakes so they do not all
            // appear at once.
            animation.setStartOffset(startoffset);
            animation.startNow();
        }

    }
}
