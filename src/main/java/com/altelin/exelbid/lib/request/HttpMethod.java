package com.altelin.exelbid.lib.request;

/**
 * The names are the HTTP verbs themselves; HttpURLConnection takes them as they are.
 */
public enum HttpMethod {
	/**
	 * Declaration order fixes ordinal(), and the names must stay the exact verbs.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
