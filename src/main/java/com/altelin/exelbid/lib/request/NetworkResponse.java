package com.altelin.exelbid.lib.request;

import java.util.Map;

/**
 * Raw HTTP response of one request.
 */
public class NetworkResponse {

	/**
	 * All fields are public and mutable; headers keep one value per name.
	 */
	public int statusCode; // 응답 코드
	public String statusMessage; // 응답 메세지
	public String data; // 응답 본문
	public Map<String, String> headers; // 응답 헤더
	public long networkTimeMs; // 소요 시간
}
