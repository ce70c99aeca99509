/*
 * Robolectric tests of the camera screen's submenus. open stores the started activity in a field
 * that view, click, ui, shownPhoto and takePicture read, so each test calls it first. The tests
 * act through clicks, synthesized touch streams, grid clicks and dialogs. They then check three
 * places: values in AppSettings, private fields of GLPreviewRenderer and views read by reflection,
 * and the views' visibility, selection and icons. The last test writes settings before open to
 * check what a start restores.
 */
package com.android.jcam.submenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.camera.CameraActivity;
import com.android.camera.CameraHost;
import com.android.camera.CameraManager;
import com.android.camera.CameraSettings;
import com.android.camera.ComboPreferences;
import com.android.camera.PhotoModule;
import com.android.camera.PhotoUI;
import com.android.jcam.AppSettings;
import com.android.jcam.gl.GLPreviewRenderer;
import com.android.jcam.ui.CaptureView;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.android.jcam.ui.TimeStampRenderer;
import com.welsatia.s10cam.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screen's submenus, each driven from the started camera: filters, screen layouts,
 * masks and hashtag stickers, time stamps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraSubMenusTest {
    private CameraActivity camera;

    @Before
    public void setUp() {
        CameraHost.setUpDevice();
    }

    private CameraActivity open() {
        camera = CameraHost.openCamera();
        CameraHost.createPreviewSurface(camera);
        return camera;
    }

    /**
     * The unchecked cast takes the caller's variable type, so asking for the wrong view type fails
     * with ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return (T) camera.findViewById(id);
    }

    /**
     * Idles after the click so that posted work runs before the caller's assertions.
     */
    private void click(int id) {
        camera.findViewById(id).performClick();
        CameraHost.idle();
    }

    private PhotoUI ui() {
        // mModule is private to the activity and is read by reflection.
        PhotoModule module = ReflectionHelpers.getField(camera, "mModule");
        return module.getUI();
    }

    private static <T> T field(Object object, String name) {
        return ReflectionHelpers.getField(object, name);
    }

    /**
     * One event carries the gesture's down time and its own event time, and it is recycled after
     * dispatch.
     */
    private static void touch(View view, int action, float x, float y, long down, long at) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void longPress(View view) {
        // The clock is advanced 100 ms past the long-press timeout between down and up, so the
        // long press fires before the finger lifts.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 5, 5, now, now);
        CameraHost.advance(ViewConfiguration.getLongPressTimeout() + 100);
        touch(view, MotionEvent.ACTION_UP, 5, 5, now, SystemClock.uptimeMillis());
        CameraHost.idle();
    }

    /** A quick horizontal swipe across the view at height y. */
    private static void fling(View view, float fromX, float toX, float y) {
        // Four moves go at quarter steps 10 ms apart, with the up at 50 ms; from 0.8w to 0.2w the
        // moves land at 0.65w, 0.5w, 0.35w and 0.2w.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, fromX, y, now, now);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, now, now + 10 * i);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y, now, now + 50);
        CameraHost.idle();
    }

    /** The strip's cell of an item in the full list (after any favourite copies). */
    private static ImageMenuView cell(SubMenuContainer strip, int id) {
        // Scans from the last cell back, so an item's own cell is found rather than a favourite
        // copy at the front. Cells without an item are skipped, and an item with no cell fails the
        // test.
        for (int i = strip.getContainerView().getChildCount() - 1; i >= 0; i--) {
            ImageMenuView child = (ImageMenuView) strip.getContainerView().getChildAt(i);
            if (child.getItem() != null && child.getItem().mId == id) return child;
        }
        throw new AssertionError("no cell for " + id);
    }

    private static void assertGrid(GLPreviewRenderer renderer, int cols, int rows) {
        assertEquals(cols, (int) field(renderer, "mCols"));
        assertEquals(rows, (int) field(renderer, "mRows"));
    }

    private static int iconOf(ImageView view) {
        // Gives the resource id the view's drawable was created from, compared with expected
        // drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Bitmap shownPhoto() {
        ImageView photo = (ImageView) CameraHost.photoView(camera).getView()
                .findViewById(R.id.photoView);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private void takePicture() throws InterruptedException {
        click(R.id.shutter_button);
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
        CameraHost.idle();
    }

    /**
     * Gives the next id in FilterMenu order, wrapping from the last item to items[0]. An id that
     * is not in the list fails the test.
     */
    private static int filterAfter(int id) {
        FilterMenu.FilterMenuItem[] items = FilterMenu.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].mId == id) return items[(i + 1) % items.length].mId;
        }
        throw new AssertionError();
    }

    @Test
    public void filterMenuPicksStrengthSkinFavouriteFlingAndTakesPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Filter 131 is marked new and given a stored strength of 0.4 before open, so its cell and
        // the menu indicator show the new badge.
        AppSettings.writeNewFilters(app, new ArrayList<Integer>(Arrays.asList(131)));
        AppSettings.writeFilterValue(app, 131, 0.4f);
        open();
        GLPreviewRenderer renderer = CameraHost.renderer(camera);
        SubMenuContainer strip = view(R.id.filter_container);
        ImageMenuView vanilla = cell(strip, 131);
        assertTrue(vanilla.isNewItem());
        assertEquals(View.VISIBLE, view(R.id.indi_new_filter_in_menu).getVisibility());

        click(R.id.btn_filter);
        assertEquals(View.VISIBLE, view(R.id.submenu_filter).getVisibility());

        // pick: saved, sent to the renderer, the bar shows the stored strength, the badge goes
        CameraHost.tap(vanilla);
        SeekBar strength = view(R.id.seekbar_filter);
        assertEquals(131, AppSettings.readFilter(camera));
        assertEquals(131, (int) field(renderer, "mFilterId"));
        assertEquals(0.4f, (float) field(renderer, "mFilterValue"), 1e-6f);
        assertEquals(View.VISIBLE, strength.getVisibility());
        // The stored 0.4 appears as progress 40 and as the text "40 %".
        assertEquals(40, strength.getProgress());
        assertEquals("40 %", ((TextView) view(R.id.filter_value_text)).getText().toString());
        assertFalse(vanilla.isNewItem());
        assertTrue(AppSettings.readNewFilters(camera).isEmpty());
        assertEquals(View.GONE, view(R.id.indi_new_filter_in_menu).getVisibility());

        // the strength is saved for this filter when the drag ends
        strength.setProgress(70);
        // setProgress alone leaves the stored 0.4. Only onStopTrackingTouch stores 70 / 100 = 0.7
        // and passes it to the renderer.
        assertEquals(0.4f, AppSettings.readFilterValue(camera, 131), 1e-6f);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        assertEquals(0.7f, AppSettings.readFilterValue(camera, 131), 1e-6f);
        assertEquals(0.7f, (float) field(renderer, "mFilterValue"), 1e-6f);

        SeekBar skin = view(R.id.seekbar_skinsmoothing);
        // Skin progress 30 becomes 0.3, both in the renderer and in the front camera's local
        // preferences, read back through ComboPreferences with that local id.
        skin.setProgress(30);
        shadowOf(skin).getOnSeekBarChangeListener().onStopTrackingTouch(skin);
        assertEquals(0.3f, (float) field(renderer, "mSkinSmoothingAmount"), 1e-6f);
        ComboPreferences prefs = new ComboPreferences(camera);
        prefs.setLocalId(camera, CameraHost.FRONT);
        assertEquals(0.3f, prefs.getFloat(CameraSettings.KEY_BEAUTY_VALUE, 0f), 1e-6f);

        // long-press: a favourite copy at the front of the strip, kept
        longPress(vanilla);
        // Child 0 is the favourite copy; cell() still returns the original, since it searches from
        // the end.
        ImageMenuView first = (ImageMenuView) strip.getContainerView().getChildAt(0);
        assertEquals(131, first.getItem().mId);
        assertEquals(Arrays.asList(131), FavoriteManager.getFavoriteList(camera));

        // a swipe to the left on the preview moves to the next filter
        View preview = view(R.id.render_overlay);
        // A right-to-left swipe at half height moves both the stored and the rendered filter to
        // the one after 131.
        fling(preview, preview.getWidth() * 0.8f, preview.getWidth() * 0.2f, preview.getHeight() / 2f);
        assertEquals(filterAfter(131), AppSettings.readFilter(camera));
        assertEquals(filterAfter(131), (int) field(renderer, "mFilterId"));

        ImageMenuView normal = cell(strip, 0);
        CameraHost.tap(normal);
        assertEquals(0, AppSettings.readFilter(camera));
        // Filter 0 has no strength bar, so the bar is hidden.
        assertEquals(View.GONE, strength.getVisibility());

        // a tap on the selected filter takes the picture
        assertNull(CameraHost.photoView(camera));
        CameraHost.tap(normal);
        CameraHost.idleUntil(() -> CameraHost.photoView(camera) != null);
    }

    @Test
    public void screenLayoutGridsTakeOneShotPerCellAndSplitsKeepAFilterPerDivision()
            throws Exception {
        open();
        GLPreviewRenderer renderer = CameraHost.renderer(camera);
        click(R.id.btn_multicapture);
        assertEquals(View.VISIBLE, view(R.id.submenu_screenlayout).getVisibility());
        assertTrue(view(R.id.tab_multicapture).isSelected());

        // The 2-by-1 grid is stored as 1, sets its icon, makes the renderer 2 columns by 1 row
        // with split off, and shows the capture-at-once toggle.
        CameraHost.tap(cell((SubMenuContainer) view(R.id.multicapture_container), ScreenLayoutMenu.LAYOUT_4to3_2by1));
        assertEquals(1, AppSettings.readMultiCapture(camera));
        assertEquals(R.drawable.ic_screenlayout_4to3_2by1, iconOf((ImageView) view(R.id.btn_multicapture)));
        assertGrid(renderer, 2, 1);
        assertFalse((boolean) field(renderer, "mMultiFilter"));
        assertTrue(((CaptureView) view(R.id.capture_view)).isMultiCapture());
        assertEquals(View.VISIBLE, view(R.id.multi_capture_at_once_container).getVisibility());

        // one press per cell; the photo view shows the two put together, 3:4 as the preview
        View shutter = view(R.id.shutter_button);
        // The first press fills one cell only, so no photo view appears until the second press.
        click(R.id.shutter_button);
        CameraHost.idleUntil(shutter::isEnabled);
        assertNull(CameraHost.photoView(camera));
        takePicture();
        Bitmap shown = shownPhoto();
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());

        // with white frame lines, the saved picture has a line between the two cells
        View photoView = CameraHost.photoView(camera).getView();
        // One click on the frame button turns white lines on. In the saved picture, x 240 on the
        // line between the cells reads bright red, while x 120 inside a cell stays dark.
        photoView.findViewById(R.id.btn_photo_frame).performClick();
        photoView.findViewById(R.id.btn_delete_or_save).performClick();
        Bitmap saved = BitmapFactory.decodeStream(camera.getContentResolver()
                .openInputStream(AppSettings.readLastCaptureUri(camera)));
        assertTrue(Color.red(saved.getPixel(240, 320)) > 200);
        assertTrue(Color.red(saved.getPixel(120, 320)) < 60);
        // Back closes the photo view, so the next step starts from the camera screen.
        camera.onBackPressed();
        CameraHost.idle();

        // capture at once: one press fills every cell
        click(R.id.multi_capture_at_once);
        assertTrue(AppSettings.readMultiCaptureAtOnce(camera));
        takePicture();
        assertEquals(480, shownPhoto().getWidth());
        camera.onBackPressed();
        CameraHost.idle();

        // the split tab: each division shows the camera through its own filter
        click(R.id.tab_multifilter);
        assertTrue(AppSettings.readMultiFilterSelected(camera));
        assertTrue(view(R.id.tab_multifilter).isSelected());
        assertEquals(View.VISIBLE, view(R.id.multifilter_container).getVisibility());
        assertTrue((boolean) field(renderer, "mMultiFilter"));
        // Opening the split tab gives the renderer two division ids, 203 and 24, and disables the
        // filter button.
        assertArrayEquals(new int[]{203, 24}, (int[]) field(renderer, "mMultiFilterIds"));
        assertFalse(view(R.id.btn_filter).isEnabled());

        // The 1-by-2 split is stored as 1 in the split settings and turns the grid into 1 column
        // by 2 rows.
        CameraHost.tap(cell((SubMenuContainer) view(R.id.multifilter_container), ScreenLayoutMenu.LAYOUT_4to3_1by2_F));
        assertEquals(1, AppSettings.readMultiFilter(camera));
        assertEquals(R.drawable.ic_screenlayout_f_4to3_1by2, iconOf((ImageView) view(R.id.btn_multicapture)));
        assertGrid(renderer, 1, 2);

        // a swipe in the lower division changes that division's filter only
        View preview = view(R.id.render_overlay);
        // At 0.75 of the height the swipe falls in the lower of two rows. The upper division keeps
        // 305 while the lower moves to the filter after 225, both in settings and in the renderer.
        fling(preview, preview.getWidth() * 0.8f, preview.getWidth() * 0.2f, preview.getHeight() * 0.75f);
        int[] divisions = {305, filterAfter(225)};
        assertArrayEquals(divisions, AppSettings.readMultiFilterDivision(camera,
                ScreenLayoutMenu.LAYOUT_4to3_1by2_F, null));
        assertArrayEquals(divisions, (int[]) field(renderer, "mMultiFilterIds"));

        // Back on the grid tab, split is off and the 2-by-1 grid returns.
        click(R.id.tab_multicapture);
        assertFalse(AppSettings.readMultiFilterSelected(camera));
        assertFalse((boolean) field(renderer, "mMultiFilter"));
        assertGrid(renderer, 2, 1);
    }

    @Test
    public void masksAndHashtagsGoToTheRendererAndTheEditorAddsAHashtag() {
        open();
        GLPreviewRenderer renderer = CameraHost.renderer(camera);
        PhotoModule module = ReflectionHelpers.getField(camera, "mModule");
        // The private camera device lets a 16-byte preview frame be pushed through
        // invokePreviewCallback to reach the face tracker.
        CameraManager.CameraProxy device = field(module, "mCameraDevice");
        byte[] frame = new byte[16];
        click(R.id.btn_mask);
        assertEquals(View.VISIBLE, view(R.id.submenu_mask).getVisibility());
        SubMenuContainer masks = view(R.id.mask_container);

        // the dream lover mask: saved, its icon, the renderer's mask and frame, the face tracker
        // on, and filter 24 once
        CameraHost.tap(cell(masks, MaskMenu.MASK_SUNGLASS_DREAMLOVER));
        assertEquals(506, AppSettings.readMaskId(camera));
        assertEquals(R.drawable.ic_mask_on, iconOf((ImageView) view(R.id.btn_mask)));
        assertEquals(506, ((MaskMenu.MaskItem) field(renderer, "mMaskItem")).mId);
        assertTrue(((CaptureView) view(R.id.capture_view)).isLogoEnabled());
        assertEquals(24, (int) field(renderer, "mFilterId"));
        assertFalse(AppSettings.readMaskForceChangeDreamlover(camera));
        shadowOf(device.getCamera()).invokePreviewCallback(frame);
        assertNotNull(field(renderer, "mFaceInfo"));

        // none: the tracker stops
        click(R.id.btn_mask_none);
        assertEquals(0, AppSettings.readMaskId(camera));
        assertEquals(R.drawable.ic_mask_default, iconOf((ImageView) view(R.id.btn_mask)));
        assertEquals(0, ((MaskMenu.MaskItem) field(renderer, "mMaskItem")).mId);
        // mFaceInfo is cleared first, so that a null after the callback shows the tracker no
        // longer fills it.
        ReflectionHelpers.setField(renderer, "mFaceInfo", null);
        shadowOf(device.getCamera()).invokePreviewCallback(frame);
        assertNull(field(renderer, "mFaceInfo"));

        // the second time the user's filter stays
        CameraHost.tap(cell((SubMenuContainer) view(R.id.filter_container), 130));
        CameraHost.tap(cell(masks, MaskMenu.MASK_SUNGLASS_DREAMLOVER));
        assertEquals(130, (int) field(renderer, "mFilterId"));

        // the hashtag tab shows the default list; the editor adds one, which can be picked
        click(R.id.tab_hashtag);
        SubMenuContainer hashtags = view(R.id.hashtag_container);
        assertEquals(View.VISIBLE, hashtags.getVisibility());
        assertEquals(View.INVISIBLE, masks.getVisibility());
        // The hashtag tab starts with 10 entries and hides the mask strip as INVISIBLE.
        assertEquals(10, hashtags.getContainerView().getChildCount());

        click(R.id.btn_add_hashtag);
        // The editor's view is the EditText. Confirming adds "#mine" as the eleventh entry with id
        // 10010 and a new cell in the strip.
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(editor).getView()).setText("#mine");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.idle();
        ArrayList<HashTagManager.HashTag> list = AppSettings.readHashTagList(camera);
        assertEquals(11, list.size());
        assertEquals(10010, list.get(10).mId);
        assertEquals("#mine", list.get(10).mText);
        assertEquals(11, hashtags.getContainerView().getChildCount());

        // A picked hashtag is stored and rendered as the mask id, and the mask cell loses its
        // selection.
        CameraHost.tap(cell(hashtags, 10010));
        assertEquals(10010, AppSettings.readMaskId(camera));
        assertEquals(10010, ((MaskMenu.MaskItem) field(renderer, "mMaskItem")).mId);
        assertFalse(cell(masks, MaskMenu.MASK_SUNGLASS_DREAMLOVER).isSelected());
    }

    @Test
    public void timeStampsArePickedAddedEditedRemovedTickedAndDrawnOnThePicture()
            throws Exception {
        open();
        TimeStampRenderer stamp = field(ui(), "mTimeStampRenderer");
        click(R.id.btn_time_selection);
        GridView grid = view(R.id.time_selection_list);
        assertEquals(View.VISIBLE, view(R.id.time_selection_view).getVisibility());
        int defaults = TimeStampManager.getDefaultCount();
        // The grid has one cell more than the default stamps, and the selection is stored by grid
        // position, so position 1 stores 1.
        assertEquals(defaults + 1, grid.getCount());

        grid.performItemClick(null, 1, 1);
        assertEquals(1, AppSettings.readTimeStampSelected(camera));
        assertTrue(stamp.isVisible());
        assertSame(grid.getAdapter().getItem(1), stamp.getTimestamp());

        // Each added stamp becomes the selection; after two adds it is defaults + 2, the position
        // of "Party".
        addStamp("Trip");
        addStamp("Party");
        assertEquals(defaults + 2, AppSettings.readTimeStampSelected(camera));
        assertEquals("Party", stamp.getTimestamp().getTitle());

        // edit the first of the two
        click(R.id.btn_edit_time);
        // In edit mode, position defaults + 1 opens the dialog for "Trip", which is stored at list
        // index defaults, one less than its grid position.
        grid.performItemClick(null, defaults + 1, defaults + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.time_stamp_title)).setText("Journey");
        dialog.findViewById(R.id.dialog_ok).performClick();
        CameraHost.idle();
        ArrayList<TimeStampManager.TimeStamp> stored = TimeStampManager.loadTimeStampList(camera);
        assertEquals("Journey", stored.get(defaults).getTitle());
        assertEquals("Party", stored.get(defaults + 1).getTitle());

        // removing a stamp before the selected one keeps the selected stamp
        removeStamp(grid, defaults + 1);
        assertEquals(defaults + 1, AppSettings.readTimeStampSelected(camera));
        assertEquals(defaults + 1, TimeStampManager.loadTimeStampList(camera).size());
        assertEquals("Party", stamp.getTimestamp().getTitle());
        assertSame(stamp.getTimestamp(), grid.getAdapter().getItem(defaults + 1));

        // removing the selected one leaves none
        removeStamp(grid, defaults + 1);
        assertEquals(0, AppSettings.readTimeStampSelected(camera));
        assertFalse(stamp.isVisible());
        assertEquals(defaults, TimeStampManager.loadTimeStampList(camera).size());

        // the minute tick redraws the shown stamp
        grid.performItemClick(null, 2, 2);
        Bitmap before = field(stamp, "mBitmap");
        // A time-tick broadcast recycles the old stamp bitmap and builds a new one.
        camera.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        CameraHost.idle();
        assertTrue(before.isRecycled());
        assertNotNull(field(stamp, "mBitmap"));

        // the picture carries the stamp at the bottom right
        takePicture();
        Bitmap photo = shownPhoto();
        int marked = 0;
        // Scans the bottom quarter of rows over the right half of columns for pixels with red
        // above 200; at least one must be found.
        for (int y = photo.getHeight() * 3 / 4; y < photo.getHeight(); y++) {
            for (int x = photo.getWidth() / 2; x < photo.getWidth(); x++) {
                if (Color.red(photo.getPixel(x, y)) > 200) marked++;
            }
        }
        assertTrue(marked > 0);
    }

    /**
     * Opens the add dialog, sets the title, and finds the date picker's year spinner through the
     * system "year" id to check that its text is dark. It then sets a date and confirms.
     */
    private void addStamp(String title) {
        click(R.id.btn_add_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.time_stamp_title)).setText(title);
        DatePicker date = (DatePicker) dialog.findViewById(R.id.time_stamp_date);
        // the date reads dark on the dialog's light box
        NumberPicker year = (NumberPicker) date.findViewById(
                Resources.getSystem().getIdentifier("year", "id", "android"));
        assertTrue(Color.red(year.getTextColor()) < 128);
        date.updateDate(2030, 0, 1);
        dialog.findViewById(R.id.dialog_ok).performClick();
        CameraHost.idle();
    }

    /**
     * Switches to remove mode, clicks the stamp at the given position, and confirms the alert.
     */
    private void removeStamp(GridView grid, int position) {
        click(R.id.btn_remove_time);
        grid.performItemClick(null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        CameraHost.idle();
    }

    /**
     * The next start restores what was picked: a stored filter that no longer exists falls back
     * to none, a hashtag opens on its tab, a split on the split tab, a time stamp is shown, and
     * the grid tab has capture at once on.
     */
    @Test
    public void theNextStartRestoresTheSavedSelections() {
        Context app = RuntimeEnvironment.getApplication();
        // Filter 9999 is not an existing filter, so the start falls back to 0 with the bar hidden.
        // Mask 10003 lies among the hashtag ids, so the hashtag tab opens; split layout 1 gives
        // the renderer two rows.
        AppSettings.writeFilter(app, 9999);
        AppSettings.writeMaskId(app, 10003);
        AppSettings.writeMultiFilterSelected(app, true);
        AppSettings.writeMultiFilter(app, 1);
        AppSettings.writeTimeStampSelected(app, 2);
        AppSettings.writeMultiCaptureAtOnce(app, true);
        open();
        GLPreviewRenderer renderer = CameraHost.renderer(camera);

        assertEquals(0, (int) field(renderer, "mFilterId"));
        assertEquals(View.GONE, view(R.id.seekbar_filter).getVisibility());

        assertEquals(10003, ((MaskMenu.MaskItem) field(renderer, "mMaskItem")).mId);
        assertTrue(view(R.id.tab_hashtag).isSelected());
        assertEquals(R.drawable.ic_mask_on, iconOf((ImageView) view(R.id.btn_mask)));

        assertTrue(view(R.id.tab_multifilter).isSelected());
        assertTrue((boolean) field(renderer, "mMultiFilter"));
        assertEquals(2, (int) field(renderer, "mRows"));
        // The grid tab must be opened to check that the capture-at-once toggle and the capture
        // view's field were restored.
        click(R.id.btn_multicapture);
        click(R.id.tab_multicapture);
        assertTrue(((ToggleButton) view(R.id.multi_capture_at_once)).isChecked());
        assertTrue((boolean) field(view(R.id.capture_view), "mCaptureAtOnce"));

        TimeStampRenderer stamp = field(ui(), "mTimeStampRenderer");
        assertTrue(stamp.isVisible());
        // Stored selection 2 shows the stamp at list index 1, so their mFormat fields must match.
        assertEquals((String) field(TimeStampManager.loadTimeStampList(camera).get(1), "mFormat"),
                field(stamp.getTimestamp(), "mFormat"));
    }
}
