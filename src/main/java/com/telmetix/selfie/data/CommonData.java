package com.telmetix.selfie.data;

import com.telmetix.selfie.util.Debug;

/**
 * A fixed number of String slots, each starting as "".
 */
public class CommonData {
	private final String[] data;

	public CommonData(int len) {
		data = new String[len];
		for(int i=0; i<len; i++){
			data[i] = "";
		}
	}

	public String getData(int idx) {
		return data[idx];
	}

	/** Throws ArrayIndexOutOfBoundsException when idx is past the last slot. */
	public void setData(int idx, String value) {
		data[idx] = value;
	}

	public int size() {
		return data.length;
	}

	public void debug() {
		for(int i=0; i<data.length; i++){
			Debug.e("data[" + i + "] = " + data[i]);
		}
	}
}
