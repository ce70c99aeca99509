package com.altelin.exelbid.common;

/**
 * Events of several native ad units, each tagged with its ad unit id.
 */
public interface OnAdNativeMultiListener {
	/**
	 * Same events as OnAdNativeListener, each with the id of its unit.
	 */
	public void onLoaded(String adUnitId);
	public void onFailed(String adUnitId, ExelBidError error);
	public void onShow(String adUnitId);
	public void onClick(String adUnitId);
}
