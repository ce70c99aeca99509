package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeAsset;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeListener;
import com.altelin.exelbid.lib.request.NetworkUtils;

/**
 * Stand-in for the ExelBid ad network's native ad unit (the ad server can't be had here). It
 * serves no ad content: a load succeeds whenever the device is connected, a loaded ad is shown
 * once into the bound view, and a click on that view is reported as an ad click.
 */
public class Native {

	private Context mContext;
	private OnAdNativeListener mListener;
	private NativeViewBinder mBinder;
	private boolean mReady = false;

	public Native(Context context, String adUnitId, OnAdNativeListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setNativeViewBinder(NativeViewBinder binder) {
		mBinder = binder;
	}

	// Targeting only matters to an ad server, which the stand-in has not; the values are dropped.
	public void setRequiredAsset(NativeAsset[] assets) {
	}

	public void setLocation(Location location) {
	}

	public void addKeyword(String key, String value) {
	}

	public void setGender(boolean gender) {
	}

	public void setYob(String yob) {
	}

	public void setTestMode(boolean flag) {
	}

	public void loadAd() {
		if (!NetworkUtils.isConnected(mContext)) {
			mListener.onFailed(ExelBidError.NETWORK_DISCONNECTED);
			return;
		}
		mReady = true;
		mListener.onLoaded();
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		if (mBinder != null && mBinder.adView != null) {
			mBinder.adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClick();
				}
			});
		}
		mListener.onShow();
	}
}
