/*
 * Tab header that inflates a title text and an under bar into itself and colors them by selection
 * state. Either constructor resolves the title and passes it to init.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatia.s10cam.selfie.R;

public class TabButton extends LinearLayout {

    TextView mTextView;
    View mUnderBar;

    public TabButton(Context context, int titleResource) {
        super(context);
        Resources res = context.getResources();
        String title = res.getString(titleResource);
        init(context, title);
    }

    /**
     * Reads the title from index 0 of the TabButton styleable, and falls back to an empty string
     * without attrs.
     */
    public TabButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        String title = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
            if (a != null) {
                title = a.getString(0);
                a.recycle();
            }
        }

        init(context, title);
    }

    /**
     * The layout is inflated unattached and then added with MATCH_PARENT in both directions. A
     * null layout leaves the button empty and both fields null, which every other method
     * tolerates.
     */
    private void init(Context context, String title) {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout
                = (LinearLayout)inflator.inflate(R.layout.tap_button, this, false);
        if (layout != null) {
            mUnderBar = layout.findViewById(R.id.tab_underbar);
            mTextView = (TextView) layout.findViewById(R.id.tab_title);
            if (mTextView != null) {
                mTextView.setText(title);
            }
            addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Returns an empty string when the title view was not found.
     */
    public String getTitle() {
        return mTextView != null ? mTextView.getText().toString():"";
    }

    /**
     * When selected, the title and under bar use j_violet. Otherwise the title uses j_gray and the
     * under bar turns transparent, so only the selected tab shows a bar.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int selectedColor = getResources().getColor(R.color.j_violet);
        int normalColor = getResources().getColor(R.color.j_gray);

        if (selected) {
            if (mTextView != null) {
                mTextView.setTextColor(selectedColor);
            }
            if (mUnderBar != null) {
                mUnderBar.setBackgroundColor(selectedColor);
            }
        } else {
            if (mTextView != null) {
                mTextView.setTextColor(normalColor);
            }
            if (mUnderBar != null) {
                mUnderBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * The minimum width is passed on to the title so the text area spans at least the same width.
     * The title is skipped while it is still null before init has run.
     */
    public void setMinimumWidth(int miniwidth) {
        super.setMinimumWidth(miniwidth);
        if (mTextView != null) {
            mTextView.setMinimumWidth(miniwidth);
        }
    }
}
