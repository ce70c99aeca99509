/*
 * Manages several native ads at once, one Native per ad unit id, and forwards each Native's load,
 * fail, show and click callbacks to a single multi listener tagged with that id. The setters,
 * loadAdAll and showAll loop over only the Natives registered so far. So addNativeViewBinder must
 * be called for every ad unit before configuring or loading, and units added later miss earlier
 * settings. Per-unit calls with an unknown id do nothing, and isReady returns false for them.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.location.Location;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.common.OnAdNativeMultiListener;
import com.altelin.exelbid.lib.core.SdkInitializer;

import java.util.HashMap;
import java.util.Map;

public class NativeMulti {

	/**
	 * Keyed by ad unit id; HashMap iteration order is unspecified, so loadAdAll and showAll reach
	 * the units in no fixed order.
	 */
	private HashMap<String, Native> mNativeViewMap = new HashMap<String, Native>();
	private Context mContext;
	private OnAdNativeMultiListener mNativeMultiListener;

	/**
	 * Registers the context with SdkInitializer before any Native can be created from it.
	 */
	public NativeMulti(final Context context) {
		mContext = context;
		SdkInitializer.register(mContext);
	}

	/**
	 * Creates the Native on the first call for an id; a later call with the same id keeps the
	 * existing Native and only replaces its binder.
	 */
	public void addNativeViewBinder(final String adUnitId, final NativeViewBinder binder) {
		Native nv = mNativeViewMap.get(adUnitId);
		if (nv == null) {
			// The listener field is read when each callback fires rather than captured here, so
			// setOnNativeMultiListener may come before or after adding units; with no listener
			// set, events are dropped.
			nv = new Native(mContext, adUnitId, new OnAdNativeListener() {
				@Override
				public void onLoaded() {
					if (mNativeMultiListener != null) {
						mNativeMultiListener.onLoaded(adUnitId);
					}
				}

				@Override
				public void onFailed(final ExelBidError err) {
					if (mNativeMultiListener != null) {
						mNativeMultiListener.onFailed(adUnitId, err);
					}
				}

				@Override
				public void onShow() {
					if (mNativeMultiListener != null) {
						mNativeMultiListener.onShow(adUnitId);
					}
				}

				@Override
				public void onClick() {
					if (mNativeMultiListener != null) {
						mNativeMultiListener.onClick(adUnitId);
					}
				}
			});
			mNativeViewMap.put(adUnitId, nv);
		}
		nv.setNativeViewBinder(binder);
	}

	/**
	 * Only affects units already added; e.g. after adding ids A and B both get the assets, but a C
	 * added afterwards does not.
	 */
	public void setRequiredAsset(final NativeAsset[] assets) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().setRequiredAsset(assets);
		}
	}

	public void setLocation(final Location location) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().setLocation(location);
		}
	}

	public void addKeyword(String key, String value) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().addKeyword(key, value);
		}
	}

	public void setGender(boolean gender) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().setGender(gender);
		}
	}

	public void setYob(String yob) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().setYob(yob);
		}
	}

	public void setTestMode(boolean flag) {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().setTestMode(flag);
		}
	}

	/**
	 * Starts a load on each registered Native; results arrive separately through the multi
	 * listener, one callback per ad unit id.
	 */
	public void loadAdAll() {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().loadAd();
		}
	}

	public void loadAd(final String adUnitId) {
		Native nv = mNativeViewMap.get(adUnitId);
		if (nv != null) {
			nv.loadAd();
		}
	}

	public boolean isReady(final String adUnitId) {
		Native nv = mNativeViewMap.get(adUnitId);
		if (nv != null) {
			return nv.isReady();
		}
		return false;
	}

	public void show(final String adUnitId) {
		Native nv = mNativeViewMap.get(adUnitId);
		if (nv != null) {
			nv.show();
		}
	}

	public void showAll() {
		for (Map.Entry<String, Native> entry : mNativeViewMap.entrySet()) {
			entry.getValue().show();
		}
	}

	public void setOnNativeMultiListener(final OnAdNativeMultiListener listener) {
		mNativeMultiListener = listener;
	}
}
