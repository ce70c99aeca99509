/*
 * Outcome of one request: it starts as success with an empty NetworkResponse, so response is never
 * null, until setError or exception records a failure.
 */
package com.altelin.exelbid.lib.request;

import com.altelin.exelbid.common.ExelBidError;

public class RequestResult<T> {

	public ExelBidError error; // 에러
	public NetworkResponse response; // 응답 데이터
	public String errorMessage; // 에러 메세지
	public T data; // 처리된 데이터

	public RequestResult() {
		error = ExelBidError.NONE;
		response = new NetworkResponse();
	}

	public boolean isOK() {
		return error == ExelBidError.NONE;
	}

	/**
	 * Any exception maps to NETWORK_EXCEPTION with its message.
	 */
	public void exception(Exception e) {
		setError(e.getMessage(), ExelBidError.NETWORK_EXCEPTION);
	}

	public void setError(String message, ExelBidError error) {
		this.error = error;
		errorMessage = message;
	}

	public T getResultData() {
		return data;
	}
}
