package com.android.jcam.gl;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters run in the order added: the group's input goes to the first filter, each
 * output to the next filter's nextAvailableTextureIndex() slot, and the group's output is the
 * output filter's (the last one unless setOutputFilter names another). init, destroy,
 * setOutputSize and setValue go to every member.
 */
public class GLFilterGroup extends GLFilterBase {
    /**
     * List order is draw order. Each member's output feeds the next member.
     */
    protected List<GLFilterBase> mFilters = new ArrayList<GLFilterBase>();
    private GLFilterBase mOutputFilter;

    /** A group of the given filters in order; null gives an empty group to addFilter to. */
    public GLFilterGroup(List<GLFilterBase> filters) {
        // A null list gives an empty group. A null element is not checked here.
        if (filters != null) {
            for (GLFilterBase filter : filters) {
                addFilter(filter);
            }
        }
    }

    /** Appends a filter to the chain. */
    public void addFilter(GLFilterBase filter) {
        mFilters.add(filter);
    }

    /** Names the member whose output is the group's output. */
    public void setOutputFilter(GLFilterBase filter) {
        // Any filter is accepted, and nothing checks that it was added. A null restores the
        // default of the last member.
        mOutputFilter = filter;
    }

    @Override
    public void init() {
        // The group's own init runs before its members'.
        super.init();
        for (GLFilterBase filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void destroy() {
        // Teardown runs in the reverse of init: members first, then the group itself.
        for (GLFilterBase filter : mFilters) {
            filter.destroy();
        }
        super.destroy();
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        for (GLFilterBase filter : mFilters) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public synchronized void draw() {
        // The group renders nothing itself; only its members draw. The first member reads the
        // group's source.
        int texture = mFilterSourceTexture;
        for (GLFilterBase filter : mFilters) {
            // Each member takes the texture into the slot it reports as its next free one.
            filter.setInputFrameBuffer(texture, filter.nextAvailableTextureIndex());
            filter.draw();
            texture = filter.getOutputTexture();
        }
    }

    @Override
    public int getOutputTexture() {
        if (mOutputFilter != null) {
            return mOutputFilter.getOutputTexture();
        }
        // An empty group passes its source texture through unchanged.
        return mFilters.isEmpty() ? mFilterSourceTexture : mFilters.get(mFilters.size() - 1).getOutputTexture();
    }

    @Override
    public boolean isSupportValueRange() {
        // True if any member uses the strength value, or the group itself does.
        for (GLFilterBase filter : mFilters) {
            if (filter.isSupportValueRange()) {
                return true;
            }
        }
        return super.isSupportValueRange();
    }

    @Override
    public void setValue(float value) {
        // The same value goes to the group and to every member.
        super.setValue(value);
        for (GLFilterBase filter : mFilters) {
            filter.setValue(value);
        }
    }
}
