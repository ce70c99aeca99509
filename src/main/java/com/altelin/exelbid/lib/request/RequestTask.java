/*
 * Runs one BaseRequest off the main thread: doInBackground adds default headers, checks
 * connectivity and cancellation, sends through the NetworkUtils sender matching the method, and
 * parses 2xx replies with parseResponse. onPostExecute then reports on the main thread, calling
 * onFailed with the whole result or onResult with only the parsed data. Each task owns its own
 * DefaultHttpClient.
 */
package com.altelin.exelbid.lib.request;

import android.os.AsyncTask;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.lib.utils.ExelLog;

import org.apache.http.impl.client.DefaultHttpClient;

public class RequestTask<T> extends AsyncTask<Void, RequestResult<T>, RequestResult<T>> {

	private BaseRequest<T> request;
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	private RequestListener<T> listener;

	public RequestTask(BaseRequest<T> request) {
		this.request = request;
	}

	@Override
	protected void onPostExecute(RequestResult<T> result) {
		dispatchResult(result);
	}

	@Override
	protected void onProgressUpdate(RequestResult<T> ... values) {
		dispatchResults(values);
	}

	protected void dispatchResults(RequestResult<T> ... results) {
		if (results != null && results.length > 0) {
			if (listener != null) {
				listener.onResult(results[0].getResultData());
			}
		}
	}

	/**
	 * A cancelled task gets no onPostExecute, so its listener hears nothing; the client is shut
	 * down to close its connections.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (httpClient != null) {
			try {
				httpClient.getConnectionManager().shutdown();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected RequestResult<T> doInBackground(Void... params) {
		request.applyDefaultHeaders();
		RequestResult<T> result = new RequestResult<T>();

		try {
			result = performRequest(result);
			ExelLog.e("ZAsync", "네트워크 결과 받음");
			result.isOK();
		} catch (Exception e) {
			e.printStackTrace();
			result.exception(e);
		}

		return result;
	}

	/**
	 * Failures are recorded in the result instead of thrown; e.g. status 404 gives
	 * NETWORK_RESPONSE without parsing, and an exception from the sender or from parseResponse
	 * gives NETWORK_EXCEPTION.
	 */
	private RequestResult<T> performRequest(RequestResult<T> result) {
		if (!NetworkUtils.isConnected(request.getContext())) {
			result.error = ExelBidError.NETWORK_DISCONNECTED;
			return result;
		}
		try {
			if (isCancelled()) {
				result.error = ExelBidError.CANCEL;
				return result;
			}

			if (request.getMethod() == HttpMethod.POST) {
				result.response = NetworkUtils.postUrl(request, httpClient);
			} else if (request.getMethod() == HttpMethod.GET) {
				result.response = NetworkUtils.getUrl(request, httpClient);
			} else if (request.getMethod() == HttpMethod.PUT) {
				result.response = NetworkUtils.putUrl(request, httpClient);
			} else if (request.getMethod() == HttpMethod.DELETE) {
				result.response = NetworkUtils.deleteUrl(request, httpClient);
			}

			if (result.response.statusCode >= 200 && result.response.statusCode <= 299) {
				result.error = ExelBidError.NONE;
				result.data = request.parseResponse(result);
			} else {
				result.error = ExelBidError.NETWORK_RESPONSE;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.exception(e);
			return result;
		}

		return result;
	}

	/**
	 * Runs on the main thread through onPostExecute.
	 */
	protected void dispatchResult(RequestResult<T> result) {
		if (listener != null) {
			if (result.isOK() == false) {
				listener.onFailed(result);
			} else {
				listener.onResult(result.getResultData());
			}
		}
	}

	public void setOnRequestListener(RequestListener<T> listener) {
		this.listener = listener;
	}

	public interface RequestListener<T> {
		public void onResult(T data);
		public void onFailed(RequestResult error);
	}
}
