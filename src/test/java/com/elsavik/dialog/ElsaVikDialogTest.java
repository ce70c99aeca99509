/*
 * Tests ElsaVikDialog hosted in a plain AppCompatActivity. Each test shows the dialog through the
 * fragment manager, polls until its grid has items, then reads the grid's adapter. With no list
 * file in the cache directory, the grid holds two bundled apps and text_msg is visible. With a
 * cache file, the entries are filtered, retitled, sorted and cut, and text_msg is hidden.
 */
package com.elsavik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ElsaVikDialogTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity so it is in place before setup() runs
        // onCreate, since AppCompat views need an AppCompat theme.
        c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        host = c.setup().get();
    }

    /**
     * Shows the dialog under the tag "exit", then runs up to 300 rounds, about 6 seconds, that
     * idle the main looper and sleep 20 ms, stopping once the grid exists and is non-empty. On
     * timeout the grid returned may be null or empty, and the caller's assertions then fail.
     */
    private GridView showAndLoad(ElsaVikDialog dialog) throws InterruptedException {
        dialog.show(host.getSupportFragmentManager(), "exit");
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dialog.getView() != null) grid = (GridView) dialog.getView().findViewById(R.id.grid_view);
            Thread.sleep(20);
        }
        return grid;
    }

    @Test
    public void exitDialogShowsBundledAppsConfirmsAndDismisses() throws Exception {
        // A one-element array lets the anonymous listener record the callback, since it can only
        // capture effectively final locals.
        final boolean[] confirmed = {false};
        ElsaVikDialog dialog = new ElsaVikDialog().setListener(new ElsaVikDialog.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                confirmed[0] = true;
            }
        });
        dialog.setCancelable(false);
        GridView grid = showAndLoad(dialog);
        assertEquals(2, grid.getCount());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.text_msg).getVisibility());

        // Tapping the first cell starts an intent carrying a market details URI for that app,
        // which the activity's shadow records.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("market://details?id=com.example.photoalbum",
                shadowOf(host).getNextStartedActivity().getDataString());

        dialog.getView().findViewById(R.id.btn_yes).performClick();
        assertTrue(confirmed[0]);
        dialog.getView().findViewById(R.id.btn_no).performClick();
        // Idling lets the dismissal triggered by the no button run before isAdded is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void replacementListIsFilteredRenamedSortedAndCut() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.installed";
        // Registering com.installed with the package manager makes it count as installed, so its
        // line is dropped.
        shadowOf(host.getPackageManager()).installPackage(installed);

        StringBuilder list = new StringBuilder();
        list.append("{\"prio\":50,\"title\":\"Off\",\"id\":\"com.off\",\"icon_url\":\"\",\"res_id\":\"\",\"is_live\":0}\n");
        list.append("{\"prio\":50,\"title\":\"Self\",\"id\":\"" + host.getPackageName() + "\",\"icon_url\":\"\",\"res_id\":\"\",\"is_live\":1}\n");
        list.append("{\"prio\":50,\"title\":\"Inst\",\"id\":\"com.installed\",\"icon_url\":\"\",\"res_id\":\"\",\"is_live\":1}\n");
        list.append("{\"prio\":40,\"title\":\"Named\",\"id\":\"com.named\",\"icon_url\":\"icon-x-x-x\",\"res_id\":\"app_name\",\"is_live\":1}\n");
        list.append("{broken\n");
        for (int p = 1; p <= 10; p++) {
            list.append("{\"prio\":" + p + ",\"title\":\"A" + p + "\",\"id\":\"com.a" + p + "\",\"icon_url\":\"\",\"res_id\":\"none\",\"is_live\":1}\n");
        }
        try (FileWriter w = new FileWriter(new File(host.getCacheDir(), "cross_apps.txt.replace"))) {
            w.write(list.toString());
        }

        ElsaVikDialog dialog = new ElsaVikDialog();
        GridView grid = showAndLoad(dialog);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((AppInfo) grid.getAdapter().getItem(i)).id);
        }
        // Trace: com.off (is_live 0), this app's own id and com.installed are dropped, and the
        // malformed line is skipped. The other eleven sort by prio, highest first, giving
        // com.named (40) and then com.a10 down to com.a1. The list is cut to nine, which loses
        // com.a2 and com.a1.
        assertEquals("[com.named, com.a10, com.a9, com.a8, com.a7, com.a6, com.a5, com.a4, com.a3]", ids.toString());
        AppInfo named = (AppInfo) grid.getAdapter().getItem(0);
        // res_id "app_name" replaces the title with that string resource, and icon_url becomes
        // "icon-" followed by digits. res_id "none" keeps the title "A10".
        assertEquals(host.getString(com.welsatia.s10cam.selfie.R.string.app_name), named.title);
        assertTrue(named.iconUrl.matches("icon-\\d+"));
        assertEquals("A10", ((AppInfo) grid.getAdapter().getItem(1)).title);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.text_msg).getVisibility());
    }
}
