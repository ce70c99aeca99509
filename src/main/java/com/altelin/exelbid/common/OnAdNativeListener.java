package com.altelin.exelbid.common;

/**
 * Events of one native ad unit.
 */
public interface OnAdNativeListener {
	/**
	 * Single-unit form of the multi-unit events, with no unit id.
	 */
	public void onLoaded();
	public void onFailed(ExelBidError error);
	public void onShow();
	public void onClick();
}
