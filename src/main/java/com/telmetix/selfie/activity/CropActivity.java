/*
 * Shows a picture chosen by file path and lets the user slide a fixed 2:3 frame over it, then
 * writes the framed part as a 1200x1800 PNG. onCreate reads the intent and measures the window,
 * then initData decodes the file twice: once into a display copy with sides capped at 2040 for
 * img_bg, and once into a crop copy scaled to cover 1200x1800. Both copies are turned a quarter
 * when the source is wider than tall. initData also sizes and centers the frame view, lays out
 * four mask views around it and installs the drag handler, and rotate turns both copies together.
 * saveFile runs on a worker thread from the save button; it maps the frame's window margins to
 * crop-bitmap pixels and returns the file path, frame position and rotation state.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmetix.selfie.R;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CropActivity extends BaseActivity {

    /**
     * mBitmap is the crop copy that saveFile cuts from, and mBitmap2 is the display copy shown in
     * img_bg. rotate replaces both together so they keep the same orientation.
     */
    Bitmap mBitmap, mBitmap2;
    ImageView img_bg, view_line;
    /**
     * The mask bands around the frame: hide0 sits above it across the full width, hide1 to its
     * left, hide2 to its right and hide3 below it across the full width. Each place that moves the
     * frame lays them out again from its left and top margins.
     */
    FrameLayout hide0, hide1, hide2, hide3;
    String mInputFile;
    /**
     * Index extra, appended to the saved file name.
     */
    int mDataIndex = 0;
    ProgressDialog progressDialog;
    /**
     * Area for the image and frame. The 720 defaults are replaced in onCreate by the display width
     * and by the display height minus the header band.
     */
    int mWindowWidth = 720;
    int mWindowHeight = 720;
    /**
     * Frame size in window pixels, set only by the two layout cases in initData. Each clamp of the
     * frame position uses these values, and they stay 0 if neither case applies.
     */
    int mFrameWidth = 0, mFrameHeight = 0;
    int actionBarHeight = 0;
    /**
     * Raw "rotate" extra. onCreate compares it with "Y", and onBackPressed sends it back
     * unchanged.
     */
    String rotate;
    int headerHeightInPixel = 0;
    /**
     * Last touch point on img_bg. It is replaced after every move, so each delta covers one event
     * only.
     */
    float touchX, touchY;
    /**
     * Holds a flag, not an angle: 1 selects a 270 turn of a wider-than-tall source, and any other
     * value selects a 90 turn.
     */
    int degrees = 0;
    /**
     * Flips on each rotate call and is returned by saveFile.
     */
    boolean isRotate = false;
    /**
     * True when the image is fitted to the window width and the frame slides only horizontally;
     * false when it slides only vertically.
     */
    boolean isGaro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Built here so the save button can show it and saveFile can dismiss it.
        progressDialog = makeLoadingAni();

        Intent intent = getIntent();
        mInputFile = intent.getStringExtra("input");
        mDataIndex = intent.getIntExtra("index", 0);
        String pos = intent.getStringExtra("position");
        // -100 means no position was passed. Parsed values below 0 are raised to 0, so a real
        // position never equals the marker.
        int tempx = -100;
        int tempy = -100;
        if (pos != null && pos.trim().length() > 0) {
            // Expects "x y" separated by one space, the same format saveFile writes.
            String[] arrs = pos.split(" ");
            tempx = Integer.parseInt(arrs[0]);
            tempy = Integer.parseInt(arrs[1]);
            if (tempx < 0) tempx = 0;
            if (tempy < 0) tempy = 0;
        }
        rotate = intent.getStringExtra("rotate");
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // 40 dp converted to pixels; at density 3 this takes 120 px off the usable height.
        headerHeightInPixel = (int) (40 * getResources().getDisplayMetrics().density);
        mWindowWidth = size.x;
        mWindowHeight = size.y - headerHeightInPixel;

        Debug.e("Measured Width, Height in Pixel : " + mWindowWidth + " " + mWindowHeight);

        // initData must run before the saved position is applied: it sets isGaro, mFrameWidth and
        // mFrameHeight, which the clamping below depends on.
        initUI();
        initData();


        if (tempx != -100 && tempy != -100) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view_line.getLayoutParams();
            // Only the movable axis is restored. The other axis keeps the centered margin that
            // initData set.
            if (!isGaro)
                param.topMargin = tempy;
            else
                param.leftMargin = tempx;

            // Keeps the frame inside the window. For example, with a 1080 window width, a
            // 1080-wide frame and a 50 left margin, the margin is pulled back to 0.
            if (param.leftMargin < 0)
                param.leftMargin = 0;
            if (param.leftMargin + mFrameWidth > mWindowWidth) {
                param.leftMargin = mWindowWidth - mFrameWidth;
            }

            if (param.topMargin < 0)
                param.topMargin = 0;
            if (param.topMargin + mFrameHeight > mWindowHeight) {
                param.topMargin = mWindowHeight - mFrameHeight;
            }


            view_line.setLayoutParams(param);

            // Lays out the masks around the restored frame, as initData does for the centered one.
            int px = param.leftMargin;
            int py = param.topMargin;
            param = (RelativeLayout.LayoutParams) hide0.getLayoutParams();
            param.leftMargin = 0;
            param.topMargin = 0;
            param.width = mWindowWidth;
            param.height = py;
            hide0.setLayoutParams(param);

            param = (RelativeLayout.LayoutParams) hide1.getLayoutParams();
            param.leftMargin = 0;
            param.topMargin = py;
            param.width = px;
            param.height = mFrameHeight;
            hide1.setLayoutParams(param);

            param = (RelativeLayout.LayoutParams) hide2.getLayoutParams();
            param.leftMargin = mFrameWidth + px;
            param.topMargin = py;
            param.width = mWindowWidth - px - mFrameWidth;
            param.height = mFrameHeight;
            hide2.setLayoutParams(param);

            param = (RelativeLayout.LayoutParams) hide3.getLayoutParams();
            param.leftMargin = 0;
            param.topMargin = mFrameHeight + py;
            param.width = mWindowWidth;
            param.height = mWindowHeight - py - mFrameHeight;
            hide3.setLayoutParams(param);

        }

        // "Y" applies one 180 turn, which leaves isRotate true.
        if (rotate.equals("Y"))
            rotate();

        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to save when initData could not load the image.
                if (mBitmap == null)
                    return;
                progressDialog.show();
                // saveFile dismisses the dialog and finishes the activity itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveFile();
                    }
                }).start();
            }
        });

        Button btn_rotate = (Button) findViewById(R.id.btn_rotate);
        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });

    }

    /**
     * Binds the views that initData sizes, so it has to run first.
     */
    private void initUI() {
        img_bg = (ImageView) findViewById(R.id.img_bg);
        view_line = (ImageView) findViewById(R.id.view_line);
        hide0 = (FrameLayout) findViewById(R.id.hide0);
        hide1 = (FrameLayout) findViewById(R.id.hide1);
        hide2 = (FrameLayout) findViewById(R.id.hide2);
        hide3 = (FrameLayout) findViewById(R.id.hide3);

        Button btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds both bitmaps, fixes the frame size and orientation flag, centers the frame and masks,
     * and attaches the drag handler. A failed scaling shows a popup and returns early, leaving
     * mBitmap null.
     */
    private void initData() {
        try {
            // A failure to read EXIF is caught and leaves degrees at 0, so a wider source is then
            // turned 90.
            ExifInterface exif = new ExifInterface(mInputFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                // 180 and 270 give 1, 90 gives 0, and other values leave degrees unchanged.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 1;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 1;
                        break;
                }
            }
            Debug.e("orientation " + orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First decode, for the display copy.
        Bitmap bitmap = BitmapFactory.decodeFile(mInputFile);
        Bitmap bitmap_copy = null;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            try {
                int hh, ww;
                // Both checks read the original size, so when both sides reach 2048 the second
                // result replaces the first. Either way the larger side becomes 2040 with the
                // aspect kept; for example, 4000x3000 becomes 2040x1530 in both blocks.
                if (bitmap.getWidth() >= 2048) {
                    ww = 2040;
                    hh = bitmap.getHeight() * ww / bitmap.getWidth();
                    if (hh > 2040) {
                        hh = 2040;
                        ww = bitmap.getWidth() * hh / bitmap.getHeight();
                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
                }

                if (bitmap.getHeight() >= 2048) {
                    hh = 2040;
                    ww = bitmap.getWidth() * hh / bitmap.getHeight();
                    if (ww > 2040) {
                        ww = 2040;
                        hh = bitmap.getHeight() * ww / bitmap.getWidth();
                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
                }

                // Stays null when both sides are under 2048, and then the original is kept.
                if (bitmap_copy != null) {
                    bitmap = bitmap_copy;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // The popup is shown and the method returns before mBitmap is set, which the save
                // button and rotate check for.
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            }
            Debug.e("1st scaling about width  : " + bitmap.getWidth() + " " + bitmap.getHeight());

            // Turns the wide image so it becomes taller than wide.
            Matrix matrix = new Matrix();
            if (degrees == 1)
                matrix.postRotate(270);
            else
                matrix.postRotate(90);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } else {

            // Taller-or-square source: the same 2040 cap, with no rotation.
            try {
                int hh, ww;

                if (bitmap.getWidth() >= 2048) {
                    ww = 2040;
                    hh = bitmap.getHeight() * ww / bitmap.getWidth();
                    if (hh > 2040) {
                        hh = 2040;
                        ww = bitmap.getWidth() * hh / bitmap.getHeight();
                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
                }

                if (bitmap.getHeight() >= 2048) {
                    hh = 2040;
                    ww = bitmap.getWidth() * hh / bitmap.getHeight();
                    if (ww > 2040) {
                        ww = 2040;
                        hh = bitmap.getHeight() * ww / bitmap.getWidth();
                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
                }

                if (bitmap_copy != null) {
                    bitmap = bitmap_copy;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            }
            Debug.e("1st scaling about height  : " + bitmap.getWidth() + " " + bitmap.getHeight());
        }

        mBitmap2 = bitmap;
        img_bg.setImageBitmap(mBitmap2);

        // bitmap is reused below as the marker of whether a scale happened. Without this reset,
        // the display copy would be taken as the crop result.
        bitmap = null;
        bitmap_copy = null;

        // Second decode from the file, for the crop copy.
        bitmap_copy = BitmapFactory.decodeFile(mInputFile);

        Debug.e("bitmap3  : " + bitmap_copy.getWidth() + " " + bitmap_copy.getHeight());

        if (bitmap_copy.getWidth() > bitmap_copy.getHeight()) {

            try {
                int hh, ww;
                // Cover scaling: width 1800, with height raised to at least 1200. For example,
                // 4000x2000 first gives 1800x900, then hh becomes 1200 and ww becomes 2400.
                if (bitmap_copy.getWidth() >= 2048) {
                    ww = 1800;
                    hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    if (hh < 1200) {
                        hh = 1200;
                        ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                    Debug.e("crop init1 " + ww + " " + hh);
                }

                // Also covers 1800x1200. For example, 4000x3000 gives hh 1200 and ww 1600, which
                // is raised to 1800 with hh 1350, the same result as the width path.
                if (bitmap_copy.getHeight() >= 2048) {
                    hh = 1200;
                    ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                    if (ww < 1800) {
                        ww = 1800;
                        hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                    Debug.e("crop init2 " + ww + " " + hh);
                }

                if (bitmap != null) {
                    bitmap_copy = bitmap;
                } else {
                    // When both sides are under 2048, the image is still scaled, up or down, to
                    // cover 1800x1200. The 10-pixel snap absorbs integer rounding; for example,
                    // 1600x1000 gives 1800x1125, then 1920x1200.
                    ww = 1800;
                    hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    if (hh < 1200) {
                        hh = 1200;
                        ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                        if (Math.abs(1800 - ww) < 10) ww = 1800;
                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            }
            Debug.e("2nd scaling about width  : " + bitmap_copy.getWidth() + " " + bitmap_copy.getHeight());

            // After this turn the cover is 1200 wide and 1800 tall, the fixed size saveFile cuts.
            Matrix matrix = new Matrix();

            if (degrees == 1)
                matrix.postRotate(270);
            else
                matrix.postRotate(90);

            bitmap_copy = Bitmap.createBitmap(bitmap_copy, 0, 0,
                    bitmap_copy.getWidth(), bitmap_copy.getHeight(), matrix, true);
        } else {
            // Target is 1200 wide and at least 1800 tall. For example, 3000x4000 gives 1200x1600,
            // then hh becomes 1800 and ww becomes 1350.
            try {
                int hh, ww;
                if (bitmap_copy.getWidth() >= 2048) {
                    ww = 1200;
                    hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    if (hh < 1800) {
                        hh = 1800;
                        ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                    Debug.e("crop init3 " + ww + " " + hh);
                }

                if (bitmap_copy.getHeight() >= 2048) {
                    hh = 1800;
                    ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                    if (ww < 1200) {
                        ww = 1200;
                        hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                    Debug.e("crop init4 " + ww + " " + hh);
                }

                if (bitmap != null) {
                    bitmap_copy = bitmap;
                } else {
                    // Same upscale-or-downscale path, snapping a width within 10 pixels of 1200.
                    ww = 1200;
                    hh = bitmap_copy.getHeight() * ww / bitmap_copy.getWidth();
                    if (hh < 1800) {
                        hh = 1800;
                        ww = bitmap_copy.getWidth() * hh / bitmap_copy.getHeight();
                        if (Math.abs(1200 - ww) < 10) ww = 1200;

                    }
                    bitmap_copy = Bitmap.createScaledBitmap(bitmap_copy, ww, hh, true);
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                makePopup(0, "이미지 오류", "선택하신 이미지가 너무 커서 크롭영역으로 가져올 수 없습니다.", "확인", null);
                return;
            }
            Debug.e("2nd scaling about height  : " + bitmap_copy.getWidth() + " " + bitmap_copy.getHeight());
        }

        // Set only after both decodes and scalings succeeded.
        mBitmap = bitmap_copy;

        try {
            // Pauses the calling thread for 300 ms; an interruption is ignored.
            Thread.sleep(300);
        } catch (Exception ex) {
        }

        // make line

        int bw = bitmap_copy.getWidth();
        int bh = bitmap_copy.getHeight();

        // ww is the bitmap's width when fitted to the window height, and hh is its height when
        // fitted to the window width.
        int ww = mWindowHeight * bw / bh;
        int hh = mWindowWidth * bh / bw;

        Debug.e("bwh : " + bw + " " + bh);
        Debug.e(ww + " " + hh);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view_line.getLayoutParams();

        // Image fitted by width. For example, a 1080x1800 window and a 1200x1800 bitmap give ww
        // 1200 and hh 1620, so the frame is 1080x1620 at left 0 and top 90 and slides sideways.
        if (mWindowWidth < ww && mWindowHeight > hh) {
            int w, h;
            ww = mWindowWidth;

            h = ww * 3 / 2;
            Debug.e("h : " + h);
            w = hh * 2 / 3;
            Debug.e("w : " + w);
            param.width = w;
            mFrameWidth = w;
            param.height = hh;
            mFrameHeight = hh;

            param.topMargin = (mWindowHeight - hh) / 2;
            param.leftMargin = (mWindowWidth - w) / 2;
            isGaro = true;
        } else if (mWindowWidth > ww && mWindowHeight < hh) {
            int w, h;
            hh = mWindowHeight;

            h = ww * 3 / 2;
            Debug.e("h : " + h);
            w = hh * 2 / 3;
            Debug.e("w : " + w);
            param.width = ww;
            mFrameWidth = ww;
            param.height = h;
            mFrameHeight = h;
            param.topMargin = (mWindowHeight - h) / 2;
            param.leftMargin = (mWindowWidth - ww) / 2;
        }

        Debug.e("MGWH : " + mFrameWidth + " " + mFrameHeight);
        Debug.e(param.width + " " + param.height + " " + param.leftMargin + " " + param.topMargin);

        view_line.setLayoutParams(param);

        // Lays out the four masks around the centered frame.
        int px = param.leftMargin;
        int py = param.topMargin;
        param = (RelativeLayout.LayoutParams) hide0.getLayoutParams();
        param.leftMargin = 0;
        param.topMargin = 0;
        param.width = mWindowWidth;
        param.height = py;
        hide0.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams) hide1.getLayoutParams();
        param.leftMargin = 0;
        param.topMargin = py;
        param.width = px;
        param.height = mFrameHeight;
        hide1.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams) hide2.getLayoutParams();
        param.leftMargin = mFrameWidth + px;
        param.topMargin = py;
        param.width = mWindowWidth - px - mFrameWidth;
        param.height = mFrameHeight;
        hide2.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams) hide3.getLayoutParams();
        param.leftMargin = 0;
        param.topMargin = mFrameHeight + py;
        param.width = mWindowWidth;
        param.height = mWindowHeight - py - mFrameHeight;
        hide3.setLayoutParams(param);

        // Drags the frame by finger movement anywhere on the image.
        img_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retValue = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true for ACTION_DOWN is what lets the view receive the following
                    // MOVE and UP events.
                    retValue = true;
                    touchX = event.getX();
                    touchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    retValue = true;
                    float xx = event.getX() - touchX;
                    float yy = event.getY() - touchY;

                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view_line.getLayoutParams();
                    float px = param.leftMargin + xx;
                    float py = param.topMargin + yy;

                    // Keeps the frame fully inside the window on both axes.
                    if (px < 0)
                        px = 0;
                    if (px + mFrameWidth > mWindowWidth) {
                        px = mWindowWidth - mFrameWidth;
                    }

                    if (py < 0)
                        py = 0;
                    if (py + mFrameHeight > mWindowHeight) {
                        py = mWindowHeight - mFrameHeight;
                    }

                    // Only the movable axis is written to the frame, but both clamped px and py
                    // size the masks below.
                    if (isGaro)
                        param.leftMargin = (int) px;
                    else
                        param.topMargin = (int) py;
                    touchX = event.getX();
                    touchY = event.getY();
                    view_line.setLayoutParams(param);

                    Debug.e("View Line : " + view_line.getWidth() + " / " + view_line.getHeight());

                    param = (RelativeLayout.LayoutParams) hide0.getLayoutParams();
                    param.leftMargin = 0;
                    param.topMargin = 0;
                    param.width = mWindowWidth;
                    param.height = (int) py;
                    hide0.setLayoutParams(param);

                    param = (RelativeLayout.LayoutParams) hide1.getLayoutParams();
                    param.leftMargin = 0;
                    param.topMargin = (int) py;
                    param.width = (int) px;
                    param.height = mFrameHeight;
                    hide1.setLayoutParams(param);

                    param = (RelativeLayout.LayoutParams) hide2.getLayoutParams();
                    param.leftMargin = (int) px + mFrameWidth;
                    param.topMargin = (int) py;
                    param.width = mWindowWidth - (int) px - mFrameWidth;
                    param.height = mFrameHeight;
                    hide2.setLayoutParams(param);

                    param = (RelativeLayout.LayoutParams) hide3.getLayoutParams();
                    param.leftMargin = 0;
                    param.topMargin = (int) py + mFrameHeight;
                    param.width = mWindowWidth;
                    param.height = mWindowHeight - (int) py - mFrameHeight;
                    hide3.setLayoutParams(param);

                }
                return retValue;
            }

        });
    }


    /**
     * Turns both bitmaps 180 degrees together so the frame still maps onto the same content. The
     * frame position is left as is. isRotate flips on each call, so two calls cancel out. Nothing
     * turns when initData could not load the image.
     */
    public void rotate() {
        if (mBitmap == null)
            return;
        Bitmap bitmap = mBitmap;

        Matrix matrix = new Matrix();
        // The same 180 matrix turns both copies.
        matrix.postRotate(180);
        mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        bitmap = mBitmap2;
        mBitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        img_bg.setImageBitmap(mBitmap2);

        isRotate = !isRotate;
    }

    @Override
    public void onBackPressed() {
        // The cancel result carries the original rotate string.
        Intent intent = new Intent();
        intent.putExtra("rotate", rotate);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private ProgressDialog makeLoadingAni() {
        // A spinner that the user cannot dismiss; saveFile closes it.
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setMessage("Loading...");
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        return progDailog;
    }

    public void saveFile() {
        // The product of two millisecond counts overflows long and can come out negative. reTimes
        // drops the minus sign, and the index is appended.
        String times = System.currentTimeMillis() * System.currentTimeMillis() + "" + mDataIndex;
        String reTimes = times.replace("-", "");

        // The file goes in a folder named after the app under external storage, with
        // Extra.croptype as its ending.
        String filename = Environment.getExternalStorageDirectory() + "/" +
                Extra.getString(R.string.app_name) + "/" + reTimes + "" + Extra.croptype;

        // line layout에 따라서 이미지 처리

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view_line.getLayoutParams();
        int ww, hh, pl, pt, pw, ph;

        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();
        Debug.e("wwhh : " + bmpWidth + " " + bmpHeight);
        // The displayed image size, using the same formulas as initData; the fitted side is then
        // set to the window side.
        ww = mWindowHeight * bmpWidth / bmpHeight;
        hh = mWindowWidth * bmpHeight / bmpWidth;

        if (isGaro)
            ww = mWindowWidth;
        else hh = mWindowHeight;

        Debug.e("wwhh2 : " + bmpWidth + " " + bmpHeight + " " + ww + " " + hh);
        Debug.e("wwhh3 : " + param.leftMargin + " " + param.topMargin + " " + param.width + " " + param.height);
        // Converts window pixels to bitmap pixels. For example, a 1200x1800 bitmap in a 1080x1800
        // window with isGaro set, margins 0 and 90, and a 1080x1620 frame gives ww 1080 and hh
        // 1620. That yields pl 0, pt 100, pw 1200 and ph 1800.
        pl = param.leftMargin * bmpWidth / ww;
        pt = param.topMargin * bmpHeight / hh;
        pw = param.width * bmpWidth / ww;
        ph = param.height * bmpHeight / hh;

        Debug.e("wwhh4 : " + pl + " " + pt + " " + pw + " " + ph);

        if (pl < 0)
            pl = 0;
        if (pt < 0)
            pt = 0;

        // The fixed axis has no crop offset, so the 100 from the centering margin in that example
        // becomes 0.
        if (isGaro)
            pt = 0;
        else
            pl = 0;

        // The crop size is forced to 1200x1800, and the offset is pulled back if the crop passes
        // the edge. For example, with bmpWidth 1300, pl 200 becomes 100.
        if (pw != 1200) {
            pw = 1200;
            if (pl + pw > bmpWidth)
                pl = bmpWidth - pw;
        }
        if (ph != 1800) {
            ph = 1800;
            if (pt + ph > bmpHeight)
                pt = bmpHeight - ph;
        }

        Debug.e(pl + " " + pt + " " + pw + " " + ph);
        // Bitmap.createBitmap throws IllegalArgumentException unless the rectangle lies inside
        // mBitmap, so the bitmap must be at least 1200x1800.
        Bitmap bitmap = Bitmap.createBitmap(mBitmap, pl, pt, pw, ph);

        Debug.e("xz " + bitmap.getWidth() + " " + bitmap.getHeight());
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(filename)));
            Intent intent = new Intent();
            intent.putExtra("times", filename);
            // The position is returned as the frame's window margins, as onCreate applies it.
            intent.putExtra("position", param.leftMargin + " " + param.topMargin);
            intent.putExtra("rotate", isRotate);
            // Result code 1 is set only when the output stream opened. On FileNotFoundException no
            // result is set, but the dialog is still dismissed and the activity finishes.
            setResult(1, intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        progressDialog.dismiss();
        finish();
    }

}
