package com.android.gallery3d.filtershow.filters;

/**
 * One edit of the photo editor: its name and the GL filter (a GLFilterType id) it applies.
 */
public class FilterRepresentation {

    private final String mName;
    private final int mFilterId;

    /**
     * Both fields are final. The name may be null, as the editor's default-filter preview passes
     * it.
     */
    public FilterRepresentation(String name, int filterId) {
        mName = name;
        mFilterId = filterId;
    }

    public String getName() {
        return mName;
    }

    public int getFilterId() {
        return mFilterId;
    }
}
