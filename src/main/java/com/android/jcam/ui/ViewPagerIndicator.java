/*
 * Fills a horizontal holder with one dot per page and marks the current page's dot as selected,
 * leaving the drawable's selected state to show which page is current.
 */
package com.android.jcam.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsatia.s10cam.selfie.R;

public class ViewPagerIndicator {

    private LinearLayout mHolder;

    /**
     * Dots are added without clearing the holder, so a second call adds a second set; pageChanged
     * needs this call first, since it sets mHolder.
     */
    public void create(Activity activity, LinearLayout holder, int selectedPage, int count) {
        mHolder = holder;
        Resources res = activity.getResources();
        int circleSize = res.getDimensionPixelSize(R.dimen.page_indicator_circle_size);
        int circleMargin = res.getDimensionPixelSize(R.dimen.page_indicator_circle_margin);

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
            params.setMargins(circleMargin, 0, circleMargin, 0);
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.page_indicator);
            iv.setSelected(i == selectedPage);
            mHolder.addView(iv);
        }

        mHolder.invalidate();
    }

    /**
     * Every child is compared by index, so the holder should contain only the dots.
     */
    public void pageChanged(int index) {
        int count = mHolder.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mHolder.getChildAt(i);
            v.setSelected(i == index);
        }
    }


}
