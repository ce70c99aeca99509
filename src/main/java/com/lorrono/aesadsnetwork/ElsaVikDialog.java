/*
 * A dialog fragment listing promoted apps in a grid. When its view is created, it starts an
 * AppListLoader on the thread pool; when the list arrives, it fills the adapter's backing list and
 * hides the spinner. Tapping a cell passes that app's package name to StartActivity.openApp. The
 * busy flag, together with show and onDismiss, keeps one instance from being shown twice at once.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.data.AppInfo;
import com.lorrono.aesadsnetwork.data.AppListLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ElsaVikDialog extends AppCompatDialogFragment {

    private GridView gridView = null;
    private AppListAdapter adapter = null;
    private List<AppInfo> apps = null;
    private boolean busy = false;
    private FrameLayout spinner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // busy is set here and in show and reset in onDismiss; while it is true, show does nothing.
        busy = true;

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.cross_apps_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.spinner = (FrameLayout) view.findViewById(R.id.spinner);
        this.gridView = (GridView) view.findViewById(R.id.grid_view);

        // The same list object goes to the adapter, so clearing and refilling it in onAppsLoaded,
        // then calling notifyDataSetChanged, updates the grid without a new adapter. Click
        // positions index into it.
        apps = new ArrayList<>();
        adapter = new AppListAdapter(getActivity(), apps);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = apps.get(position);
                StartActivity.openApp(getActivity(), app.packageName);
            }
        });
        gridView.setAdapter(adapter);

        new AppListLoader(new AppListLoader.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(List<AppInfo> list) {
                apps.clear();
                apps.addAll(list);
                adapter.notifyDataSetChanged();

                // The spinner stays visible until the loader reports back, including when the list
                // comes back empty.
                spinner.setVisibility(View.GONE);
            }
        }, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"loc666666666screen"});
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A new instance has busy false until shown, so the first show goes through. Later calls
        // wait for onDismiss.
        if (!busy) {
            super.show(manager, tag);
            busy = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        busy = false;
    }

    /**
     * Grid adapter over the list it is given, by reference; it never copies or changes that list
     * itself.
     */
    private static class AppListAdapter extends BaseAdapter {

        private List<AppInfo> items = null;
        private Context context = null;

        public AppListAdapter(Context context, List<AppInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Reuses recycled cells through the ViewHolder in the view's tag, so the child views
            // are looked up only once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_item, null);

                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppInfo item = this.items.get(position);

            holder.title.setText(item.title);

            // Falls back to the default icon while loading and when loading fails.
            InterstitialLoader.imageLoader(context).displayImage(item.iconUrl, holder.icon, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.icon.setImageResource(R.drawable.default_app);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.icon.setImageResource(R.drawable.default_app);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }
}
