package com.android.jcam.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Runs the registered runnables on every minute tick of the clock. The receiver is registered
 * only while some runnable is.
 */
public class TimeTickHelper {
    private final Context mContext;
    private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Runnable runnable : new ArrayList<Runnable>(mRunnables)) {
                runnable.run();
            }
        }
    };

    public TimeTickHelper(Context context) {
        mContext = context;
    }

    public void register(Runnable runnable) {
        if (mRunnables.contains(runnable)) {
            return;
        }
        mRunnables.add(runnable);
        if (mRunnables.size() == 1) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public void unregister(Runnable runnable) {
        if (mRunnables.remove(runnable) && mRunnables.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public void unregisterAll() {
        if (!mRunnables.isEmpty()) {
            mRunnables.clear();
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
