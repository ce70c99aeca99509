/*
 * Exercises the filter resources and the whole lifecycle of every filter chain under native
 * graphics. It reads raw shader texts and decodes the lookup images found by reflecting over
 * R.drawable. Then each ID_ constant in GLFilterType is built, sized, inited, fed a 64x48 texture,
 * drawn and destroyed.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatia.s10cam.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLFilterRenderTest {

    /** Job: every filter's shaders and images load, and every chain inits, draws and destroys. */
    @Test
    public void shadersLoadAndEveryChainRuns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] programs = {R.raw.bilateral_vertex, R.raw.bilateral_fragment, R.raw.circle_fragment,
            R.raw.glow_fragment, R.raw.blend_color_hue_fragment};
        for (int id : programs) {
            // Each listed shader text must define main. The shared functions text must define
            // ContrastSaturationBrightness but no main.
            assertTrue(GlUtil.readTextFileFromRawResource(context, id).contains("void main()"));
        }
        String functions = GlUtil.readTextFileFromRawResource(context, R.raw.photoshop_functions);
        assertTrue(functions.contains("vec3 ContrastSaturationBrightness("));
        assertFalse(functions.contains("main("));

        int images = 0;
        // Every clookup_ image must be 512 wide and lookup_lomo_map 256 wide; together they must
        // number exactly 70.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("clookup_") || field.getName().equals("lookup_lomo_map")) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), field.getInt(null));
                assertEquals(field.getName(), field.getName().startsWith("clookup_") ? 512 : 256, bitmap.getWidth());
                images++;
            }
        }
        assertEquals(70, images);

        int input = GlUtil.createTexture(64, 48);
        for (Field field : GLFilterType.class.getFields()) {
            if (field.getName().startsWith("ID_")) {
                GLFilterBase filter = GLFilterType.getFilterSet(context, field.getInt(null));
                filter.setOutputSize(64, 48);
                filter.init();
                filter.setInputFrameBuffer(input);
                filter.draw();
                int output = filter.getOutputTexture();
                // A drawn chain must output a texture of its own, neither 0 nor the input, and
                // after destroy its output must read 0.
                assertNotEquals(field.getName(), 0, output);
                assertNotEquals(field.getName(), input, output);
                filter.destroy();
                assertEquals(field.getName(), 0, filter.getOutputTexture());
            }
        }
    }
}
