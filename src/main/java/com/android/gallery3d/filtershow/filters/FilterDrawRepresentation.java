package com.android.gallery3d.filtershow.filters;

import com.android.jcam.gl.GLFilterType;

/**
 * The drawing edit; it applies no GL filter.
 */
public class FilterDrawRepresentation extends FilterRepresentation {

    public FilterDrawRepresentation() {
        // ID_NONE, so showing it renders the picture unfiltered.
        super("Draw", GLFilterType.ID_NONE);
    }
}
