/*
 * Checks how a GLFilterGroup wires its members: which texture each member reads, which texture the
 * group outputs, and how a single strength value spreads to the members. Every test builds a group
 * from GLFilterType, prepares it with start, and reads the package-visible mFilters list and
 * source-texture fields directly.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLFilterGroupTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Keeps one setup order for every test: output size first, then init, then the input texture.
     */
    private static void start(GLFilterBase filter, int input) {
        filter.setOutputSize(64, 48);
        filter.init();
        filter.setInputFrameBuffer(input);
    }

    @Test
    public void chainRoutesEachOutputToTheNextFreeSlotEveryFrame() {
        // Dehaze, Gamma, ImageLookup: both lookups keep their tables in slot 1
        GLFilterGroup group = (GLFilterGroup) GLFilterType.getFilterSet(mContext, GLFilterType.ID_WEDDING_2);
        List<GLFilterBase> filters = group.mFilters;
        GLFilterTwoInput dehaze = (GLFilterTwoInput) filters.get(0);
        GLFilterTwoInput lookup = (GLFilterTwoInput) filters.get(2);
        int input = GlUtil.createTexture(64, 48);
        start(group, input);
        // Two frames are drawn so the routing is also checked after the first draw. Each member
        // must read the previous member's output, and the two lookup-table textures must be set
        // and distinct.
        for (int frame = 0; frame < 2; frame++) {
            group.draw();
            assertEquals(input, dehaze.mFilterSourceTexture);
            assertEquals(dehaze.getOutputTexture(), filters.get(1).mFilterSourceTexture);
            assertEquals(filters.get(1).getOutputTexture(), lookup.mFilterSourceTexture);
            assertEquals(lookup.getOutputTexture(), group.getOutputTexture());
            assertNotEquals(0, dehaze.mFilterSourceTexture2);
            assertNotEquals(0, lookup.mFilterSourceTexture2);
            assertNotEquals(dehaze.mFilterSourceTexture2, lookup.mFilterSourceTexture2);
        }
    }

    @Test
    public void softEleganceBlendsTheSharpAndBlurredLookups() {
        GLFilterGroup group = (GLFilterGroup) GLFilterType.getFilterSet(mContext, GLFilterType.ID_SOFTELEGANCE);
        List<GLFilterBase> filters = group.mFilters; // blur, blend, lookup 1, lookup 2
        GLFilterTwoInput blend = (GLFilterTwoInput) filters.get(1);
        int input = GlUtil.createTexture(64, 48);
        start(group, input);
        group.draw();
        // List order is not draw order here. The first lookup (index 2) reads the camera input;
        // the blend takes that lookup's output as its first input and the blur's output as its
        // second. The second lookup reads the blend's output, and that result is the group's
        // output.
        assertEquals(input, filters.get(2).mFilterSourceTexture);
        assertEquals(filters.get(2).getOutputTexture(), blend.mFilterSourceTexture);
        assertEquals(filters.get(0).getOutputTexture(), blend.mFilterSourceTexture2);
        assertEquals(blend.getOutputTexture(), filters.get(3).mFilterSourceTexture);
        assertEquals(filters.get(3).getOutputTexture(), group.getOutputTexture());
    }

    @Test
    public void strengthValueReachesOnlyTheFiltersMarkedForIt() {
        GLFilterGroup cream = (GLFilterGroup) GLFilterType.getFilterSet(mContext, GLFilterType.ID_CREAM);
        assertTrue(cream.isSupportValueRange());
        // Only member 3 takes 0.25; member 0 keeps 1.0, and a group that reports no value range,
        // such as blueberry, is also checked.
        cream.setValue(0.25f);
        assertEquals(1.0f, cream.mFilters.get(0).getValue(), 0.0f);
        assertEquals(0.25f, cream.mFilters.get(3).getValue(), 0.0f);
        assertFalse(GLFilterType.getFilterSet(mContext, GLFilterType.ID_BLUEBERRY).isSupportValueRange());
    }
}
