package com.telmetix.selfie.data;

import com.telmetix.selfie.activity.BaseActivity;

import java.util.List;

/**
 * One request for Connector2: its code, the key/value pairs of a form post or, for uploads, the
 * finished parameter string sent with App.tempByte, and the screen that gets the reply.
 */
public class NetData {
	private int code;
	private String data;
	private List<String> pair;
	private BaseActivity act;

	public NetData() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<String> getPair() {
		return pair;
	}

	public void setPair(List<String> pair) {
		this.pair = pair;
	}

	public BaseActivity getAct() {
		return act;
	}

	public void setAct(BaseActivity act) {
		this.act = act;
	}
}
