/*
 * Builds the filter for every ID_ field in GLFilterType by reflection, and counts those that come
 * back as a plain GLFilterBase, that is, with no case of their own. It then checks the classes of
 * a few ids and the member order of the blueberry group.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLFilterTypeTest {

    /** Job: build the filter chain for a filter id. */
    @Test
    public void everyIdBuildsItsChain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int passThrough = 0;
        for (Field field : GLFilterType.class.getFields()) {
            if (field.getName().startsWith("ID_")) {
                GLFilterBase filter = GLFilterType.getFilterSet(context, field.getInt(null));
                assertNotNull(field.getName(), filter);
                // The exact class is compared, so subclasses of GLFilterBase are not counted as
                // pass-through.
                if (filter.getClass() == GLFilterBase.class) {
                    passThrough++;
                }
            }
        }
        // ID_NONE, 47 ids of the 2000s and ID_NEW_FILTER_1..14 have no case
        assertEquals(62, passThrough);
        assertEquals(GLFilterBase.class, GLFilterType.getFilterSet(context, GLFilterType.ID_NONE).getClass());

        assertEquals(GLFilterImageLookup.class, GLFilterType.getFilterSet(context, GLFilterType.ID_BW_LIP).getClass());
        assertEquals(GLFilterSoftElegance.class, GLFilterType.getFilterSet(context, GLFilterType.ID_SOFTELEGANCE).getClass());

        // The blueberry group must hold these seven filters in exactly this order.
        GLFilterGroup group = (GLFilterGroup) GLFilterType.getFilterSet(context, GLFilterType.ID_BLUEBERRY);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (GLFilterBase filter : group.mFilters) {
            classes.add(filter.getClass());
        }
        assertEquals(Arrays.asList(GLFilterDehaze.class, GLFilterSharpen.class, GLFilterGamma.class,
                GLFilterBrightness.class, GLFilterSaturation.class, GLFilterColorOverlay.class,
                GLFilterContrast.class), classes);
    }
}
