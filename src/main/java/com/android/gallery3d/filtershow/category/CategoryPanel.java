/*
 * Builds a horizontally scrolling row of text items for one category or one representation, and
 * tapping an item applies it in FilterShowActivity. getItems picks the source only when the view
 * is created, so setAdapter or setRepresentation must come before the fragment is shown. The
 * versions row lists the activity's versions as they were at that moment.
 */
package com.android.gallery3d.filtershow.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.filtershow.FilterShowActivity;
import com.android.gallery3d.filtershow.filters.FilterRepresentation;
import com.android.jcam.submenu.FilterMenu;

import java.util.ArrayList;

/**
 * A strip of the items of one editor category; tapping one applies it. The GL filters category
 * lists the filter menu's filters, the versions category the versions applied so far, and an
 * editor panel its one representation. The other categories have no items here.
 */
public class CategoryPanel extends Fragment {

    /**
     * -1 matches no category, so a panel whose setters were never called shows an empty strip.
     */
    private int mCategory = -1;
    private FilterRepresentation mRepresentation;

    public CategoryPanel() {
    }

    public void setAdapter(int category) {
        mCategory = category;
    }

    public void setRepresentation(FilterRepresentation representation) {
        mRepresentation = representation;
    }

    private ArrayList<FilterRepresentation> getItems(FilterShowActivity activity) {
        ArrayList<FilterRepresentation> items = new ArrayList<FilterRepresentation>();
        // A set representation wins over any category.
        if (mRepresentation != null) {
            items.add(mRepresentation);
        } else if (mCategory == MainPanel.GLFILTERS) {
            for (FilterMenu.FilterMenuItem item : FilterMenu.getItems()) {
                // Names are built with the activity, the same way getGLFilterFromName builds the
                // names it compares against.
                items.add(new FilterRepresentation(item.getName(activity), item.mId));
            }
        } else if (mCategory == MainPanel.VERSIONS) {
            items.addAll(activity.getVersions());
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final FilterShowActivity activity = (FilterShowActivity) getActivity();
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(list);

        // 12 dp in pixels; a density of 3 gives 36.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (final FilterRepresentation item : getItems(activity)) {
            TextView view = new TextView(activity);
            view.setText(item.getName());
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply is true, so every tap adds another entry to the activity's history.
                    activity.showRepresentation(item, true);
                }
            });
            list.addView(view);
        }
        return scrollView;
    }
}
