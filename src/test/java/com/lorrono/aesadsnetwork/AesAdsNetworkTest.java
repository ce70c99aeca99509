/*
 * Exercises the package's promotion flow against a local HTTP server: InterstitialLoader picking
 * and launching MyInterstitialActivity, AdManager's on/off gate, the interstitial's tap handling,
 * and ElsaVikDialog's app grid. setUp registers a launchable installed package, serves an 8x8 PNG
 * at /icon.png and the app list at every other path, and points InterstitialLoader at the list.
 * tearDown stops the server. Results arrive after background work, so tests idle the main looper
 * between short sleeps until an intent is recorded or the grid fills.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AesAdsNetworkTest {

    /**
     * Given a launcher activity in setUp, so the code treats it as installed: its list line is
     * skipped, and tapping its interstitial launches it.
     */
    private static final String INSTALLED = "com.installed.app";

    private HttpServer server;
    private String base;
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        ComponentName main = new ComponentName(INSTALLED, INSTALLED + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter lets a launch-intent lookup for INSTALLED resolve to its Main
        // activity.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String icon = base + "/icon.png";
        // The first line that is enabled, not this app and not installed is the interstitial;
        // the grid shows every such line, highest prio first.
        String list = "{\"prio\":5,\"title\":\"Off\",\"id\":\"com.off\",\"icon_url\":\"" + icon + "\",\"enable\":0}\n"
                + "{\"prio\":4,\"title\":\"Self\",\"id\":\"" + app.getPackageName() + "\",\"icon_url\":\"" + icon + "\",\"enable\":1}\n"
                + "{\"prio\":3,\"title\":\"Installed\",\"id\":\"" + INSTALLED + "\",\"icon_url\":\"" + icon + "\",\"enable\":1}\n"
                + "not json\n"
                + "{\"prio\":1,\"title\":\"Low\",\"id\":\"com.low\",\"icon_url\":\"" + icon + "\",\"enable\":1}\n"
                + "{\"prio\":2,\"title\":\"Promo\",\"id\":\"com.promo\",\"icon_url\":\"" + icon + "\",\"enable\":1}\n";
        server.createContext("/", ex -> {
            // Requests for /icon.png get the PNG and any other path gets the list. The exact byte
            // length is sent as Content-Length.
            byte[] out = ex.getRequestURI().getPath().equals("/icon.png")
                    ? png.toByteArray() : list.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        InterstitialLoader.setConfigUrl(base + "/list.txt");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls for up to 300 rounds of 20 ms, idling the main looper each time, and returns the first
     * started intent, or null on timeout.
     */
    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowApp.getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void interstitialStartsForFirstEligibleApp() throws Exception {
        InterstitialLoader.start(app);
        Intent i = waitForStartedActivity();
        assertEquals(MyInterstitialActivity.class.getName(), i.getComponent().getClassName());
        // Promo has the higher prio, but Low comes first in the file among eligible lines, so Low
        // is chosen. Off is disabled, Self is this app, Installed is installed, and the non-JSON
        // line is skipped.
        assertEquals("com.low", i.getStringExtra("APP_PCK"));
        assertEquals(base + "/icon.png", i.getStringExtra("APP_URL_IMAGE"));
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unreachableListShowsNothing() throws Exception {
        // Binding a ServerSocket to a free port and closing it when the try ends leaves a URL that
        // nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            InterstitialLoader.setConfigUrl("http://127.0.0.1:" + s.getLocalPort() + "/list.txt");
        }
        InterstitialLoader.start(app);
        // The sleep gives the failed load time to finish before the test checks that no activity
        // started.
        Thread.sleep(300);
        assertNull(waitForStartedActivityBriefly());
    }

    /**
     * Idles for only 10 rounds, about 200 ms, then returns whatever started intent was recorded,
     * possibly null. Tests use it to assert that nothing started.
     */
    private Intent waitForStartedActivityBriefly() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void adManagerShowsTheInterstitialOnlyWhenEnabled() throws Exception {
        AdManager.init(app);
        AdManager.getInstance().showAd();
        // AdManager starts disabled here, so the first showAd starts nothing. After
        // setEnabled(true), the same call loads the list and launches the interstitial for
        // com.low.
        assertNull(waitForStartedActivityBriefly());
        AdManager.getInstance().setEnabled(true);
        AdManager.getInstance().showAd();
        assertEquals("com.low", waitForStartedActivity().getStringExtra("APP_PCK"));
    }

    @Test
    public void interstitialTapOpensTheAppOrItsStorePage() {
        // The activity is built directly with the same extras the loader sends, so no server round
        // trip is involved.
        Intent promo = new Intent(app, MyInterstitialActivity.class)
                .putExtra("APP_PCK", "com.low").putExtra("APP_URL_IMAGE", base + "/icon.png");
        MyInterstitialActivity a = Robolectric.buildActivity(MyInterstitialActivity.class, promo).setup().get();
        ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Tapping the root view for com.low, which is not installed, opens its market details URI
        // and finishes the activity.
        assertEquals("market://details?id=com.low", shadowApp.getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());

        // putExtra overwrites APP_PCK on the same intent. For the installed package, the tap
        // launches its Main activity instead.
        promo.putExtra("APP_PCK", INSTALLED);
        a = Robolectric.buildActivity(MyInterstitialActivity.class, promo).setup().get();
        ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(INSTALLED, shadowApp.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void appGridListsPromoAppsAndOpensTheTappedOne() throws Exception {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity host = c.setup().get();
        ElsaVikDialog dialog = new ElsaVikDialog();
        dialog.show(host.getSupportFragmentManager(), "apps");
        // A second show before the first has taken effect is skipped.
        dialog.show(host.getSupportFragmentManager(), "apps");
        GridView grid = null;
        for (int i = 0; i < 300 && (grid == null || grid.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dialog.getView() != null) grid = (GridView) dialog.getView().findViewById(R.id.grid_view);
            Thread.sleep(20);
        }
        // Two cells, because only Low and Promo pass the filters of the served list.
        assertEquals(2, grid.getCount());
        // Shown, it still skips a second show.
        dialog.show(host.getSupportFragmentManager(), "apps");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the list has loaded, the spinner is gone.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.spinner).getVisibility());
        View first = grid.getAdapter().getView(0, null, grid);
        // Promo (prio 2) comes first, ahead of Low (prio 1), and tapping it opens the market
        // details URI for com.promo.
        assertEquals("Promo", ((TextView) first.findViewById(R.id.name)).getText().toString());
        grid.performItemClick(first, 0, 0);
        assertEquals("market://details?id=com.promo", shadowApp.getNextStartedActivity().getDataString());
    }
}
