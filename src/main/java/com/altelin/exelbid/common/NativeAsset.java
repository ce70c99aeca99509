package com.altelin.exelbid.common;

/**
 * Parts a native ad must carry to be served.
 */
public enum NativeAsset {
	/**
	 * Declaration order fixes ordinal(), so reordering changes ordinal values.
	 */
	TITLE,
	DESC,
	ICON,
	MAIN_IMAGE,
	CTA_TEXT
}
