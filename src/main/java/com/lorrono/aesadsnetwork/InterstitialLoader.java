/*
 * Creating an instance starts a background fetch of the promo config. Each line of the config is
 * read as its own JSON object, and the first entry that is enabled, is not this app and is not
 * installed is taken. Back on the main thread, the entry's image is loaded through the shared
 * ImageLoader, and only when that succeeds is MyInterstitialActivity launched with the package and
 * image URL. A fetch failure, no matching entry or a failed image load ends with nothing shown.
 * configUrl is static, so setConfigUrl affects every later load.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.lorrono.aesadsnetwork.data.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class InterstitialLoader {

    private static final String CONFIG_URL = "https://adsnetwork.example/ads/my_interstitial.txt";

    /**
     * Where the promo list is fetched from, by this loader and by AppListLoader; CONFIG_URL unless
     * the app sets another.
     */
    private static String configUrl = CONFIG_URL;

    private Context context = null;

    public InterstitialLoader(Context context) {
        this.context = context;
        loadInterstitial();
    }

    public void loadInterstitial() {
        // Read on the calling thread so the background task can compare entries against this app's
        // own package name.
        final String packageName = this.context.getPackageName();

        new AsyncTask<Void, Void, AppInfo>() {

            @Override
            protected AppInfo doInBackground(Void... params) {
                return fetchInterstitial(params);
            }

            @Override
            protected void onPostExecute(AppInfo app) {
                showInterstitial(app);
            }

            protected AppInfo fetchInterstitial(Void... params) {
                URLConnection urlConnection = null;
                try {
                    URL url = new URL(
                            InterstitialLoader.configUrl);

                    urlConnection = url.openConnection();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));

                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    // Example: with lines for an entry with enable 0, an entry whose id equals
                    // this app's package (case ignored), and a third enabled, uninstalled app, the
                    // third is returned. A line that fails to parse or lacks a key is skipped by
                    // the inner catch. The first qualifying line wins; prio is stored but plays no
                    // part in the choice.
                    while ((inputLine = in.readLine()) != null) {
                        try {
                            JSONObject json = new JSONObject(inputLine);
                            AppInfo item = new AppInfo();
                            item.priority = json.getInt("prio");
                            item.title = json.getString("title");
                            item.packageName = json.getString("id");
                            item.iconUrl = json.getString("icon_url");
                            int enable = json.getInt("enable");
                            if (enable == 1
                                    && !item.packageName.equalsIgnoreCase(packageName)
                                    && !com.elsavik.dialog.ElsaVikDialog.isAppInstalled(item.packageName, context)) {
                                return item;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } //while

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                }
                return null;
            }

            protected void showInterstitial(final AppInfo app) {
                if (app != null) {
                    super.onPostExecute(app);
                    // The interstitial is only shown once its image has been loaded.
                    imageLoader(context).loadImage(app.iconUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            Intent intent = new Intent(context, MyInterstitialActivity.class);
                            // NEW_TASK is required when context is not an Activity. With
                            // CLEAR_TASK, the new task is cleared first, and EXCLUDE_FROM_RECENTS
                            // keeps it off the recents screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("APP_PCK", app.packageName);
                            intent.putExtra("APP_URL_IMAGE", app.iconUrl);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The new instance is discarded; its constructor has already started the fetch.
     */
    public static void start(Context context) {
        new InterstitialLoader(context);
    }

    public static void setConfigUrl(String url) {
        configUrl = url;
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    /**
     * The shared ImageLoader, initialised on first use when the app has not done so itself.
     */
    static ImageLoader imageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Initialised with the application context so the loader's configuration does not hold
            // on to an Activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

}
