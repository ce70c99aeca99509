package com.altelin.exelbid.common;

/**
 * Why a request or an ad load failed; NONE means success.
 */
public enum ExelBidError {
	/**
	 * NONE is the only value that is not a failure.
	 */
	NONE,
	NETWORK_EXCEPTION,
	NETWORK_DISCONNECTED,
	NETWORK_RESPONSE,
	CANCEL
}
