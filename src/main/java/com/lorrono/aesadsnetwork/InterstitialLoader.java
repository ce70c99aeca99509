package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.lorrono.aesadsnetwork.data.AppInfo;
import com.lorrono.aesadsnetwork.util.AppInstallChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Fetches a list with one JSON entry per line and launches an interstitial for the first eligible
 * app.
 */
public class InterstitialLoader {

    private static final String CONFIG_URL = "https://adsnetwork.example/ads/my_interstitial.txt";

    private Context context = null;

    /**
     * Construction starts the fetch immediately; start relies on this.
     */
    public InterstitialLoader(Context context) {
        this.context = context;
        loadInterstitial();
    }

    public void loadInterstitial() {
        // Read on the calling thread so the background task can exclude the host app.
        final String packageName = this.context.getPackageName();

        new AsyncTask<Void, Void, AppInfo>() {

            @Override
            protected AppInfo doInBackground(Void... params) {
                return fetchInterstitial(params);
            }

            @Override
            protected void onPostExecute(AppInfo s) {
                showInterstitial(s);
            }

            protected AppInfo fetchInterstitial(Void... params) {
                URLConnection urlConnection = null;
                try {
                    // Each response line is parsed as its own JSON object; the body as a whole is
                    // not one document.
                    URL url = new URL(
                            InterstitialLoader.CONFIG_URL);

                    urlConnection = url.openConnection();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));

                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        try {
                            JSONObject o = new JSONObject(inputLine);
                            AppInfo item = new AppInfo();
                            item.priority = o.getInt("prio");
                            item.title = o.getString("title");
                            item.packageName = o.getString("id");
                            item.iconUrl = o.getString("icon_url");
                            int enable = o.getInt("enable");
                            // The first line with enable 1 that is neither this app nor already
                            // installed wins. prio is read but does not change which entry is
                            // picked.
                            if (enable == 1
                                    && !item.packageName.equalsIgnoreCase(packageName)
                                    && !AppInstallChecker.isInstalled(item.packageName, context)) {
                                return item;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } //while

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // null on network failure or when no line qualifies; showInterstitial then does
                // nothing.
                return null;
            }

            protected void showInterstitial(final AppInfo app) {
                if (app != null) {
                    super.onPostExecute(app);
                    final String appPackage = app.packageName;
                    final String iconUrl = app.iconUrl;
                    // The interstitial is only shown once its image has been loaded.
                    com.b.a.b.d.a().a(app.iconUrl, new com.b.a.b.f.d() {
                        @Override
                        public void a(String s, View view) {

                        }

                        @Override
                        public void a(String s, View view, com.b.a.b.a.b_2 failReason) {

                        }

                        @Override
                        public void a(String s, View view, final Bitmap loadedImage) {
                            Intent i = new Intent(context, MyInterstitialActivity.class);
                            // NEW_TASK lets a non-activity context start the activity. With
                            // CLEAR_TASK it starts in a fresh task, and that task stays out of
                            // recents.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("APP_PCK", appPackage);
                            i.putExtra("APP_URL_IMAGE", iconUrl);
                            context.startActivity(i);
                        }

                        @Override
                        public void b(String s, View view) {

                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The instance is not kept because the constructor already started the load.
     */
    public static void start(Context context) {
        InterstitialLoader i = new InterstitialLoader(context);
    }

}
