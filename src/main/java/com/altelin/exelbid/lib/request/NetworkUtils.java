/*
 * Network helpers for the request layer. It maps connectivity to small integer codes and offers
 * four HttpClient senders that build a GET, DELETE, POST or PUT from a BaseRequest and copy the
 * reply into a NetworkResponse. A further HttpURLConnection sender is driven by the request's
 * method, and a cached user-agent lookup completes it. Every sender applies 2500 ms connect and
 * read timeouts, logs request and response, rethrows any failure after logging, and shuts down the
 * given client's connection manager when done. RequestTask calls the HttpClient senders and
 * records a thrown exception as a network error.
 */
package com.altelin.exelbid.lib.request;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.altelin.exelbid.lib.utils.ExelLog;
import com.altelin.exelbid.lib.utils.PermissionUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	/**
	 * Negative codes mean no usable network; isConnected treats only these two as disconnected.
	 */
	public static final int NETWORK_DISCONNECTED = -100;
	public static final int NETWORK_PERMISSION = -200;

	/**
	 * Codes for a connected active network, chosen by its ConnectivityManager type.
	 */
	public static final int NETWORK_CONNECTED_3G = 0;
	public static final int NETWORK_CONNECTED_WIFI = 1;
	public static final int NETWORK_CONNECTED_ETC = 2;


	/**
	 * System http.agent property, used when no WebView user agent can be obtained.
	 */
	private final static String defaultUserAgent = System.getProperty("http.agent");
	/**
	 * Filled by getUserAgent; volatile so the unlocked first read sees a value published by
	 * another thread.
	 */
	private volatile static String userAgent;

	public static final String RESULT_STRING = "data";
	public static final String RESULT_ERRORCODE = "errorCode";
	public static final String RESULT_ERRORMESSAGE = "errorMessage";

	/**
	 * A null context reports disconnected and a missing ACCESS_NETWORK_STATE permission reports
	 * NETWORK_PERMISSION before the system service is touched; e.g. a connected Wi-Fi network
	 * yields 1, and any type other than mobile or Wi-Fi yields 2.
	 */
	public static int NetworkStateCheck(Context context) {
		if (context == null) {
			return NETWORK_DISCONNECTED;
		}

		if (PermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE) == false) {
			return NETWORK_PERMISSION;
		}

		int netType = NETWORK_DISCONNECTED;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		// No active network, or one not yet connected, leaves the initial NETWORK_DISCONNECTED.
		if (networkInfo != null && networkInfo.isConnected()) {
			switch(networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE :
					netType = NETWORK_CONNECTED_3G;
					break;
				case ConnectivityManager.TYPE_WIFI :
					netType = NETWORK_CONNECTED_WIFI;
					break;
				default :
					netType = NETWORK_CONNECTED_ETC;
					break;
			}
		}

		return netType;
	}

	public static boolean isConnected(Context context) {
		int net = NetworkStateCheck(context);
		return (net != NETWORK_DISCONNECTED && net != NETWORK_PERMISSION);
	}

	public static NetworkResponse postUrl(BaseRequest request, HttpClient httpClient) {
		return sendPostOrPut(request, true, httpClient);
	}

	public static NetworkResponse putUrl(BaseRequest request, HttpClient httpClient) {
		return sendPostOrPut(request, false, httpClient);
	}

	public static NetworkResponse getUrl(BaseRequest request, HttpClient httpClient) {
		return sendGetOrDelete(request, true, httpClient);
	}

	public static NetworkResponse deleteUrl(BaseRequest request, HttpClient httpClient) {
		return sendGetOrDelete(request, false, httpClient);
	}

	@SneakyThrows
	private static NetworkResponse sendGetOrDelete(BaseRequest request, boolean isGet, HttpClient httpClient) {
		NetworkResponse result = new NetworkResponse();
		long startTime = SystemClock.elapsedRealtime();

		// Sets 2500 ms to connect and 2500 ms of socket inactivity on the client's params.
		HttpParams httpParameters = httpClient.getParams();
		int timeoutConnection = 2500;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 2500;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		String urlStr = request.getUrl();
		String params = request.getParmsToString();
		// Params always go in the query string here; e.g. a URL ending in /ad with params a=1
		// becomes /ad?a=1, and with no params the URL is sent unchanged.
		if (TextUtils.isEmpty(params) == false) {
			urlStr += "?" + params;
		}

		HttpRequestBase req;
		if(isGet) {
			req = new HttpGet(urlStr);
		} else {
			req = new HttpDelete(urlStr);
		}

		request.bindHeaderParams(req);


		ExelLog.e("NetworkUtils", "[" + (isGet ? "GET" : "DELETE") + " req]\n" + urlStr);
		ExelLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());

		try {
			HttpResponse response = httpClient.execute(req);
			String rsStr = "";
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// A reply without an entity leaves data as an empty string rather than null.
				rsStr = EntityUtils.toString(entity, "UTF-8");
			}

			Header[] headers = response.getAllHeaders();

			// Headers are flattened into a map, so when a name repeats only its last value is
			// kept.
			result.headers = new HashMap<String, String>();
			for (Header header : headers) {
				result.headers.put(header.getName(), header.getValue());
			}

			result.statusCode = response.getStatusLine().getStatusCode();
			result.statusMessage = response.getStatusLine().getReasonPhrase();
			result.data = rsStr;
			// Measured on the monotonic clock from before client setup until the body has been
			// read.
			result.networkTimeMs = SystemClock.elapsedRealtime() - startTime;

			ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode);
			ExelLog.e("NetworkUtils", "[header]" + result.headers.toString());
			ExelLog.e("NetworkUtils", "[body]" + result.data);

		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + urlStr + "\n" + e.toString());
			// The exception propagates so the caller can record the failure; the finally block
			// still runs first.
			throw e;
		} finally {
			// Runs on success and on failure, closing the connections held by this client.
			httpClient.getConnectionManager().shutdown();
		}


		return result;
	}

	@SneakyThrows
	private static NetworkResponse sendPostOrPut(BaseRequest request, boolean isPost, HttpClient httpClient) {
		NetworkResponse result = new NetworkResponse();
		long startTime = SystemClock.elapsedRealtime();

		String url = request.getUrl();
		HttpEntityEnclosingRequestBase req;

		HttpParams httpParameters = httpClient.getParams();
		int timeoutConnection = 2500;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 2500;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		if (isPost) {
			req = new HttpPost(url);
		} else {
			req = new HttpPut(url);
		}

		request.bindHeaderParams(req);


		// Here the params travel in the body, not the URL: serialized as JSON or an encoded query
		// by getParmsToString, in the request charset under the request's content type.
		String params = request.getParmsToString();
		try {
			ExelLog.e("NetworkUtils", "[" + (isPost ? "POST" : "PUT") + " req]\n" + url);
			ExelLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			ExelLog.e("NetworkUtils", request.getParamsToLogString());
			StringEntity entity = new StringEntity(params, request.getCharset());
			entity.setContentType(request.getContentType());
			req.setEntity(entity);

			HttpResponse response = httpClient.execute(req);
			String rsStr = "";
			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				// Decoded without an explicit charset argument, whereas the GET/DELETE path passes
				// UTF-8.
				rsStr = EntityUtils.toString(responseEntity);
			}

			Header[] headers = response.getAllHeaders();

			result.headers = new HashMap<String, String>();
			for (Header header : headers) {
				result.headers.put(header.getName(), header.getValue());
			}

			result.statusCode = response.getStatusLine().getStatusCode();
			result.statusMessage = response.getStatusLine().getReasonPhrase();
			result.data = rsStr;
			result.networkTimeMs = SystemClock.elapsedRealtime() - startTime;

			ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode + "\n" + rsStr);
		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Sends over HttpURLConnection with the verb from getMethod: GET and DELETE carry params in
	 * the query, and POST and PUT write them as the body. The reply is wrapped in an Apache
	 * BasicHttpResponse so it is read into the NetworkResponse as in the HttpClient variants. The
	 * passed HttpClient is only shut down at the end.
	 */
	@SneakyThrows
	public static NetworkResponse reqeustUrl(BaseRequest request, HttpClient httpClient) {
		NetworkResponse result = new NetworkResponse();
		long startTime = SystemClock.elapsedRealtime();
		String urlStr = request.getUrl();
		if (request.getMethod() == HttpMethod.GET || request.getMethod() == HttpMethod.DELETE) {
			String params = request.getParmsToString();
			if (TextUtils.isEmpty(params) == false) {
				urlStr += "?" + params;
			}
		}

		URL url = new URL(urlStr);
		HttpURLConnection conn = openConnection(url);
		request.bindHeaderParams(conn);
		// The method and headers have to be set before getOutputStream or getResponseCode, which
		// open the connection.
		conn.setRequestMethod(request.getMethod().toString());

		try {
			ExelLog.e("NetworkUtils", "[" + request.getMethod().toString() + " req]\n" + urlStr);
			ExelLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			ExelLog.e("NetworkUtils", request.getParamsToLogString());
			// setDoOutput must precede getOutputStream; the body is the serialized params, the
			// same ones the log line above shows unencoded.
			if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
				String params = request.getParmsToString();
				conn.setDoOutput(true);
				conn.addRequestProperty("Content-Type", request.getContentType());
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(params.getBytes());
				out.close();
			}

			ProtocolVersion ver = new ProtocolVersion("HTTP",1,1);
			// A code of -1 means the reply was not valid HTTP, so no status line can be built.
			if (conn.getResponseCode() == -1) {
				throw new Exception("Could not retrieve response code from HttpUrlConnection.");
			}
			BasicStatusLine responseStatus = new BasicStatusLine(ver, conn.getResponseCode(), conn.getResponseMessage());
			// The connection's body (its error stream from 400 on) and headers are copied in, so
			// data and headers are read below as for the HttpClient variants.
			BasicHttpResponse response = new BasicHttpResponse(responseStatus);
			InputStream body = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			if (body != null) {
				response.setEntity(new InputStreamEntity(body));
			}
			// The null key holds the status line and is skipped; only the first value of each
			// header name is copied.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					response.addHeader(header.getKey(), header.getValue().get(0));
				}
			}

			String rsStr = "";
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				rsStr = EntityUtils.toString(entity);
			}

			Header[] headers = response.getAllHeaders();

			result.headers = new HashMap<String, String>();
			for (Header header : headers) {
				result.headers.put(header.getName(), header.getValue());
			}

			result.statusCode = response.getStatusLine().getStatusCode();
			result.statusMessage = response.getStatusLine().getReasonPhrase();
			result.data = rsStr;
			result.networkTimeMs = SystemClock.elapsedRealtime() - startTime;

			ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode + "\n" + rsStr);
		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + urlStr + "\n" + e.toString());
			throw e;
		} finally {
			// Disconnects even after a failure so the socket is released.
			conn.disconnect();
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	@SneakyThrows
	private static HttpURLConnection openConnection(URL url) {
		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(2500);
		conn.setReadTimeout(2500);

		conn.setUseCaches(false);
		conn.setDoInput(true);

		return conn;
	}

	@NonNull
	public static String getUserAgent(@NonNull final Context context) {
		String value = userAgent;
		if (value == null) {
			synchronized (NetworkUtils.class) {
				value = userAgent;
				if (value == null) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						try {
							value = new WebView(context).getSettings().getUserAgentString();
						} catch (final Exception e) {
							value = defaultUserAgent;
						}
					} else {
						value = defaultUserAgent;
					}
					userAgent = value;
				}
			}
		}
		return value;
	}
}
