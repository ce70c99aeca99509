package com.lorrono.aesadsnetwork.data;

import android.content.Context;
import android.os.AsyncTask;

import com.elsavik.dialog.ElsaVikDialog;
import com.lorrono.aesadsnetwork.InterstitialLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the promo list (one JSON entry per line, the same list InterstitialLoader reads) and
 * hands the enabled apps that are neither this app nor installed, highest prio first, to the
 * listener on the main thread. A network failure gives the apps read so far.
 */
public class AppListLoader extends AsyncTask<String, Void, List<AppInfo>> {

    private OnAppsLoadedListener listener;
    private Context context;
    private String packageName;

    public AppListLoader(OnAppsLoadedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        packageName = context.getPackageName();
    }

    @Override
    protected List<AppInfo> doInBackground(String... params) {
        List<AppInfo> apps = new ArrayList<>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new URL(InterstitialLoader.getConfigUrl()).openConnection().getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // A line that fails to parse is skipped on its own.
                try {
                    JSONObject json = new JSONObject(line);
                    AppInfo item = new AppInfo();
                    item.priority = json.getInt("prio");
                    item.title = json.getString("title");
                    item.packageName = json.getString("id");
                    item.iconUrl = json.getString("icon_url");
                    if (json.getInt("enable") == 1
                            && !item.packageName.equalsIgnoreCase(packageName)
                            && !ElsaVikDialog.isAppInstalled(item.packageName, context)) {
                        apps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return b.priority - a.priority;
            }
        });
        return apps;
    }

    @Override
    protected void onPostExecute(List<AppInfo> apps) {
        listener.onAppsLoaded(apps);
    }

    public interface OnAppsLoadedListener {
        void onAppsLoaded(List<AppInfo> list);
    }
}
