/*
 * Tests the filter editor reached from a picked picture: openEditor stores a red 300x400 JPEG,
 * picks it through the home screen's gallery, waits for the camera screen's photo view to show it,
 * and presses its edit button to start FilterShowActivity. The tests then switch the editor's
 * MainPanel between category panels and save an edited version, whose result is handed back to the
 * camera screen so its photo view shows the new URI. The camera field holds that camera screen
 * from openEditor until the save test's assertions.
 */
package com.android.gallery3d.filtershow;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraHost;
import com.android.camera.Storage;
import com.android.gallery3d.filtershow.category.MainPanel;
import com.android.jcam.LauncherActivity;
import com.android.jcam.PhotoViewFragment;
import com.android.jcam.submenu.FilterMenu;
import com.welsatia.s10cam.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor, opened from the photo view of a picture picked in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoEditorTest {

    /**
     * Returns the first child of a panel's root view, the group with one view per item; callers
     * count and click its children.
     */
    private static ViewGroup items(Fragment panel) {
        return (ViewGroup) ((ViewGroup) panel.getView()).getChildAt(0);
    }

    private CameraActivity camera;

    /** Picks a picture in the home screen's gallery and opens the editor from its photo view. */
    private FilterShowActivity openEditor() throws Exception {
        CameraHost.setUpDevice();
        LauncherActivity home = CameraHost.launchHome().get();
        // A plain 300x400 picture is enough here, and its width of 300 is later checked against
        // the saved version.
        Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Inserts the JPEG bytes with the given width and height and returns the content URI that
        // the gallery pick hands back.
        Uri picked = Storage.addImage(home.getContentResolver(), "picked", 0, jpeg.toByteArray(),
                300, 400);

        home.findViewById(R.id.btn_home_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        camera = CameraHost.follow(home, CameraActivity.class).get();
        final ImageView photo = (ImageView) CameraHost.photoView(camera).getView()
                .findViewById(R.id.photoView);
        // The edit button is pressed only after the looper has been polled until the photo view
        // holds a decoded BitmapDrawable.
        CameraHost.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

        View edit = CameraHost.photoView(camera).getView().findViewById(R.id.btn_filter);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        FilterShowActivity editor = CameraHost.follow(camera, FilterShowActivity.class).get();
        assertEquals(Intent.ACTION_EDIT, editor.getIntent().getAction());
        assertEquals(picked, editor.getIntent().getData());
        // The editor must receive the edit action, the picked URI and a default filter id extra of
        // 130.
        assertEquals(130, editor.getIntent().getIntExtra("edit_filter_default_id", 0));
        CameraHost.idle();
        return editor;
    }

    @Test
    public void photoViewEditOpensEditorWithGlFiltersAndItsCategories() throws Exception {
        FilterShowActivity editor = openEditor();

        // the editor opens on the GL filters, which lists the filter menu's filters
        MainPanel main = (MainPanel) editor.getSupportFragmentManager()
                .findFragmentByTag(MainPanel.FRAGMENT_TAG);
        View filters = main.getView().findViewById(R.id.glfilterButton);
        // The GL filter button starts selected, and its panel must have one child per FilterMenu
        // item.
        assertTrue(filters.isSelected());
        Fragment panel = main.getChildFragmentManager().findFragmentByTag("CategoryPanel");
        assertEquals(FilterMenu.getItems().length, items(panel).getChildCount());
        assertEquals("Cream", ((TextView) items(panel).getChildAt(1)).getText().toString());

        // the looks and borders buttons load their own panels
        for (int id : new int[] {R.id.fxButton, R.id.borderButton}) {
            View button = main.getView().findViewById(id);
            button.performClick();
            CameraHost.idle();
            assertTrue(button.isSelected());
            assertFalse(filters.isSelected());
            Fragment next = main.getChildFragmentManager().findFragmentByTag("CategoryPanel");
            // Each button must put a new CategoryPanel instance under the same tag; the loop
            // carries the newest panel forward for the next comparison.
            assertNotSame(panel, next);
            panel = next;
        }
        // The loop ends on the border button, so the current panel must be BORDERS.
        assertEquals(MainPanel.BORDERS, editor.getCurrentPanel());

        // beauty opens the editor of its one representation
        main.getView().findViewById(R.id.glbeautyButton).performClick();
        CameraHost.idle();
        panel = main.getChildFragmentManager().findFragmentByTag("CategoryPanel");
        assertEquals(1, items(panel).getChildCount());
        assertEquals("Beauty", ((TextView) items(panel).getChildAt(0)).getText().toString());
    }

    @Test
    public void saveStoresTheNewestVersionAndThePhotoViewShowsIt() throws Exception {
        FilterShowActivity editor = openEditor();
        MainPanel main = (MainPanel) editor.getSupportFragmentManager()
                .findFragmentByTag(MainPanel.FRAGMENT_TAG);
        // Clicks the second item of the GL filter panel; the versions button must then bring up a
        // panel with a single item.
        items(main.getChildFragmentManager().findFragmentByTag("CategoryPanel")).getChildAt(1)
                .performClick();
        editor.findViewById(R.id.filtershow_versions).performClick();
        CameraHost.idle();
        assertEquals(1, items(main.getChildFragmentManager().findFragmentByTag("CategoryPanel"))
                .getChildCount());

        editor.findViewById(R.id.filtershow_save).performClick();
        // The save completes off the main thread, so the looper is polled until the editor is
        // finishing.
        CameraHost.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        Cursor row = editor.getContentResolver().query(result.getData(), null, null, null, null);
        assertTrue(row.moveToFirst());
        // The saved row must keep the source's width of 300 pixels.
        assertEquals(300, row.getInt(row.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));

        // The editor's result intent is passed by hand to the camera screen's pending request for
        // a result; its photo view must then point at the saved URI.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        CameraHost.idle();
        assertEquals(result.getData(), CameraHost.photoView(camera).getArguments()
                .getParcelable(PhotoViewFragment.KEY_SOURCE_URI));
    }
}
