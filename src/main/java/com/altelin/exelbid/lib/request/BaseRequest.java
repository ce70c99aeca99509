/*
 * Base for an HTTP request: a subclass supplies URL, method, content type and parseResponse,
 * callers fill headers and params, and execute runs it on a RequestTask. The task adds default
 * headers and sends the request through NetworkUtils, which reads the URL, headers and serialized
 * params from here. The task then hands the RequestResult back to parseResponse. One instance
 * keeps a reference to only its latest task.
 */
package com.altelin.exelbid.lib.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T> {

	private String url;
	protected Context context;
	private RequestTask<T> task;

	private HashMap<String, String> headers = new HashMap<String, String>();
	private HashMap<String, String> params = new HashMap<String, String>();

	public BaseRequest(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	public Context getContext() {
		return context;
	}

	public final HashMap<String, String> getHeader() {
		return headers;
	}

	public String getContentType() {
		return "text/plain";
	}

	public String getCharset() {
		return "UTF-8";
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	protected abstract T parseResponse(RequestResult response);

	/**
	 * Called from RequestTask.doInBackground, so it overwrites any Content-Type or User-Agent set
	 * earlier with addHeaderParam, and the user agent is looked up off the main thread.
	 */
	protected void applyDefaultHeaders() {
		headers.put("Content-Type", getContentType());
		headers.put("User-Agent", NetworkUtils.getUserAgent(getContext()));
	}

	/**
	 * Request 실행
	 * @param listener 결과 리스너
	 */
	public final void execute(RequestTask.RequestListener<T> listener) {
		// An unfinished earlier task is cancelled before its replacement starts, so its listener
		// gets no result through onPostExecute; a finished task is simply replaced.
		if (task != null) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				cancel();
				task = null;
			}
		}
		task = new RequestTask<T>(this);
		task.setOnRequestListener(listener);

		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
		// lets several requests run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	public boolean isCanceled() {
		return (task == null || task.isCancelled());
	}

	/**
	 * JSON when the content type is application/json, otherwise a URL-encoded query; the log
	 * variant leaves the query unencoded.
	 */
	public String getParmsToString() {
		return "application/json".equals(getContentType()) ? paramsToJson() : paramsToQuery(true);
	}

	public String getParamsToLogString() {
		return "application/json".equals(getContentType()) ? paramsToJson() : paramsToQuery(false);
	}

	public String getHeaderToLogString() {
		return getHeader().toString();
	}
	public void bindHeaderParams(HttpRequest request) {
		for (String key : getHeader().keySet()) {
			String value = getHeader().get(key);
			try {
				request.addHeader(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	public void bindHeaderParams(URLConnection conn) {
		for (String key : getHeader().keySet()) {
			String value = getHeader().get(key);
			try {
				conn.addRequestProperty(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	protected String paramsToJson() {
		JSONObject json = new JSONObject();

		for (String key : getParams().keySet()) {
			String value = getParams().get(key);
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return json.toString();
	}

	/**
	 * Joins pairs with & in HashMap order, which is unspecified; e.g. {q: "a b"} gives "q=a%20b"
	 * encoded and "q=a b" unencoded, and no params give an empty string.
	 */
	protected String paramsToQuery(boolean isEncode) {
		String query = "";

		for (String key : getParams().keySet()) {
			String value = getParams().get(key);

			if (TextUtils.isEmpty(query) == false) {
				query += "&";
			}

			if (isEncode) {
				query += Uri.encode(key, getCharset()) + "=" + Uri.encode(value, getCharset());
			} else {
				query += key + "=" + value;
			}
        }
		return query;
	}

	public void addHeaderParam(String key, String value) {
		if (TextUtils.isEmpty(value) == false) {
			headers.put(key, value);
		}
	}

	/**
	 * Null or empty values are dropped, so they never replace an earlier value for the same key.
	 */
	public void addParam(String key, String value) {
		if (TextUtils.isEmpty(value) == false) {
			params.put(key, value);
		}
	}
}
