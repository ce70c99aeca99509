/*
 * Shows a dialog with a grid of up to nine other apps and yes/no buttons. The app list comes from
 * a line-per-entry JSON list: a cached replacement file if one exists, otherwise a bundled raw
 * resource. onViewCreated binds an initially empty list to the grid adapter and starts
 * LoadAppsTask on the thread pool. The task parses, filters, sorts and trims the entries in the
 * background, and onPostExecute hands its list back; the list is appended to the shared list and
 * the adapter is notified. Tapping an app opens its store page if it isn't installed, yes notifies
 * the listener and no dismisses the dialog.
 */
package com.elsavik.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ElsaVikDialog extends AppCompatDialogFragment {

    /**
     * Exclusive upper bound for the random number that replaces each "x-x-x" in a list line, so
     * the substituted values run from 0 to 1999.
     */
    private static final int RANDOM_BOUND = 2000;
    /**
     * trimToMaxApps keeps at most this many entries, after they are sorted by priority.
     */
    private static final int MAX_APPS = 9;

    /**
     * Shared by every instance and by LoadAppsTask; it is created and time-seeded in onCreate and
     * read by loadApps when it substitutes placeholders.
     */
    private static Random random = null;

    private ConfirmationListener listener;

    private List<AppInfo> apps = null;
    private GridView gridView = null;
    private AppsAdapter adapter = null;

    /**
     * Returns this so the call can be chained after construction; a null listener makes the yes
     * button do nothing.
     */
    public ElsaVikDialog setListener(ConfirmationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        random = new Random(System.currentTimeMillis());
    }

    /**
     * Only delegates; onViewCreated reads isCancelable to decide whether text_msg is shown.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable( cancelable );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_crs_apps_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) view.findViewById( R.id.grid_view ) ;

        // The adapter holds this same list object, so appending to it and calling
        // notifyDataSetChanged is enough to refresh the grid.
        apps = new ArrayList<>( );
        adapter = new AppsAdapter(getActivity(), apps);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes apps directly because the adapter reads from the same list.
                AppInfo app = apps.get(position);
                // Entries with a null or empty id do nothing on tap, and so do apps that are
                // already installed.
                if (app.id != null && !app.id.equals("")) {
                    if (!isAppInstalled(app.id, getActivity())) {
                        openPlayStore(getActivity(), app.id);
                    }
                }
            }
        });

        gridView.setAdapter(adapter);
        // Loading runs off the main thread on the shared pool; the string argument reaches
        // loadApps, which does not read its params. onAppsLoaded is reached through onPostExecute,
        // so the list is changed and the adapter notified on the main thread.
        new LoadAppsTask(new LoadAppsTask.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(List<AppInfo> list) {
                apps.addAll( list );
                adapter.notifyDataSetChanged();
            }
        }, getActivity() ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, "loc666666666" + "screen" );


        getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) listener.onConfirmed();
            }
        });

        getView().findViewById( R.id.btn_no ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The message view stays visible only when the dialog cannot be cancelled.
        if (this.isCancelable()) getView().findViewById( R.id.text_msg ).setVisibility( View.GONE);
    }

    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * A package counts as installed when getPackageInfo returns; NameNotFoundException means it is
     * not installed, and other exceptions propagate to the caller.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Runs loadApps synchronously on a new plain thread with an empty listener. deliverResult is
     * not called on this path, so the loaded list stays inside that task object.
     */
    public static void startBackgroundTask(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new LoadAppsTask(new LoadAppsTask.OnAppsLoadedListener() {
                    @Override
                    public void onAppsLoaded(List<AppInfo> apps) {

                    }
                }, context).loadApps();
            }
        }).start();
    }

    /**
     * The String result is null on every path because loadApps returns null. The list itself
     * travels through the loadedApps field, which deliverResult passes to the listener.
     */
    private static class LoadAppsTask extends AsyncTask<String, Void, String> {

        public static final String CROSS_APPS_URL = "http://apps.example/data/cross_apps.txt";
        private static final String TOKEN = "YOUR_TOKEN";

        private String giftCodeUrl = "http://apps.example:8998/ws/giftcode";

        /**
         * Filled by loadApps, then sorted and trimmed in place; this same list object is handed to
         * the listener.
         */
        List<AppInfo> loadedApps = new ArrayList<>();
        /**
         * The host app's own package, used so that the app never lists itself.
         */
        String packageName = "";

        OnAppsLoadedListener listener;
        Context context;

        @Override
        protected String doInBackground(String... params) {
            return loadApps(params);
        }

        @Override
        public void onPostExecute(String result) {
            deliverResult(result);
        }

        public LoadAppsTask(OnAppsLoadedListener listener, Context context) {
            this.listener = listener;
            this.context = context;
            packageName = context.getPackageName();
        }

        /**
         * Looks up a string resource by name in the host package. If the name is unknown,
         * getIdentifier returns 0 and getString throws Resources.NotFoundException; the caller
         * catches it and keeps the JSON title.
         */
        private static String getStringByName(Context context, String name) {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(name, "string", packageName);
            return context.getString(resId);
        }

        /**
         * Each line must be one JSON object with prio, title, id, icon_url, res_id and is_live. A
         * line that is not valid JSON or lacks any of these keys throws and is skipped by the
         * inner catch. An entry is kept only if is_live is nonzero, its id differs from this
         * package ignoring case, and it isn't installed.
         */
        protected String loadApps(String... params) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                // A cached replacement list takes precedence over the bundled one
                File replaceFile = new File(context.getCacheDir(), "cross_apps.txt.replace");
                // The replacement file lives in the app's cache directory; if it is absent, the
                // bundled raw resource is read instead.
                if (replaceFile.exists()) {
                    in = new FileInputStream(replaceFile);
                    reader = new BufferedReader(new InputStreamReader(in));
                } else {
                    in = context.getResources().openRawResource(R.raw.cross_apps_txt_replace);
                    reader = new BufferedReader(new InputStreamReader(in));
                }
                String line = null;
                while ((line = reader.readLine()) != null) {
                    try {
                        // The random number is drawn once per line, so every placeholder in the
                        // line gets the same value; for example, a draw of 731 turns each "x-x-x"
                        // into "731".
                        line = line.replaceAll("x-x-x", "" + random.nextInt(RANDOM_BOUND));
                        JSONObject json = new JSONObject(line);
                        AppInfo appInfo = new AppInfo();
                        appInfo.priority = json.getInt("prio");
                        appInfo.title = json.getString("title");
                        appInfo.id = json.getString("id");
                        appInfo.iconUrl = json.getString("icon_url");
                        String resId = json.getString("res_id");
                        // An is_live of 0 drops the entry; any other integer keeps it.
                        boolean isLive = json.getInt("is_live") != 0;
                        if (isLive) {
                            try {
                                // A string resource named by res_id overrides the JSON title when
                                // it exists.
                                appInfo.title = getStringByName(context, resId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Skip this app itself and apps that are already installed
                            try {
                                if (!appInfo.id.equalsIgnoreCase(packageName)) {
                                    if (!isAppInstalled(appInfo.id, context)) {
                                        loadedApps.add(appInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The sort must come before the trim so that the nine highest-priority entries
                // survive.
                sortByPriority(loadedApps);
                trimToMaxApps();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the underlying stream, from either source.
                    if (reader != null) reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Copies the list, clears it and re-adds entries from the front until MAX_APPS is reached.
         * For example, 12 entries leave the first 9; lists of 9 or fewer, including an empty list,
         * are unchanged.
         */
        private void trimToMaxApps() {
            List<AppInfo> copy = new ArrayList<>();
            copy.addAll(loadedApps);
            loadedApps.clear();
            for (int i = 0; i < copy.size(); i++) {
                loadedApps.add(copy.get(i));
                if (loadedApps.size() >= MAX_APPS) break;
            }
        }

        /**
         * Sorts by descending priority: compare(prio 5, prio 3) returns 3 - 5 = -2, so 5 comes
         * first. Collections.sort is stable, so equal priorities keep their order in the file.
         */
        private void sortByPriority(List<AppInfo> list) {
            Collections.sort(list, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a, AppInfo b) {
                    return b.priority - a.priority;
                }
            });
        }

        /**
         * The result argument is ignored; only loadedApps is delivered.
         */
        public void deliverResult(String result) {
            if (listener != null) listener.onAppsLoaded(loadedApps);
        }

        public interface OnAppsLoadedListener {
            void onAppsLoaded(List<AppInfo> list);
        }
    }

    /**
     * Shares the dialog's list rather than holding its own, so any change made through the dialog
     * shows after a notify.
     */
    private static class AppsAdapter extends BaseAdapter {

        private List<AppInfo> apps = null;
        private Context context = null;

        public AppsAdapter(Context context, List<AppInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0, so the click handler relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids a new
            // findViewById call each time the grid scrolls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate( R.layout.lib_crs_app_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppInfo appInfo = apps.get(position);
            holder.name.setText(appInfo.title);
            // Glide loads icon_url into the row; the default drawable shows while the icon loads
            // and stays if loading fails.
            Glide.with(context)
                    .load(appInfo.iconUrl)
                    .placeholder(R.drawable. lib_crs_default_app )
                    .error(R.drawable. lib_crs_default_app )
                    .centerCrop()
                    .crossFade()
                    .into(holder.icon);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    /**
     * Implemented by the host to react when the yes button is tapped.
     */
    public interface ConfirmationListener {
        void onConfirmed();
    }
}
