/*
 * Runs three parts of the ad library against local inputs. An EchoRequest goes to a throwaway HTTP
 * server on the loopback address that replies with the query string it got. A NativeMulti holds
 * two ad units that share one listener and runs in test mode. An ImageViewAware wraps a fresh
 * ImageView. The request is asynchronous, and its listener stops the server on either outcome, so
 * the server runs until the request ends.
 */
package com.altelin.exelbid;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeMultiListener;
import com.altelin.exelbid.lib.ads.view.NativeMulti;
import com.altelin.exelbid.lib.request.BaseRequest;
import com.altelin.exelbid.lib.request.RequestResult;
import com.altelin.exelbid.lib.request.RequestTask;
import com.altelin.exelbid.lib.universalimageloader.core.imageaware.ImageAware;
import com.altelin.exelbid.lib.universalimageloader.core.imageaware.ImageViewAware;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

/**
 * Example: a request with a parsed answer (to a small server on this machine that echoes the
 * query), two native ad units under one listener, and an ImageView as an image target.
 */
class ExelBidExample {

	/**
	 * parseResponse hands the raw body string back unchanged, so onResult receives exactly what
	 * the server wrote.
	 */
	static class EchoRequest extends BaseRequest<String> {
		EchoRequest(Context context, String url) {
			super(context, url);
		}

		@Override
		protected String parseResponse(RequestResult result) {
			return result.response.data;
		}
	}

	static void run(AppCompatActivity activity) throws IOException {
		// Port 0 lets the system pick a free port, which is read back from getAddress() when the
		// URL is built.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = ("q=" + ex.getRequestURI().getQuery()).getBytes("UTF-8");
			// The body length is sent as a fixed content length before the body is written.
			ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();

		EchoRequest request = new EchoRequest(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
		request.addParam("a", "x y");
		request.execute(new RequestTask.RequestListener<String>() {
			public void onResult(String data) {
				System.out.println("request: " + data);
				server.stop(0);
			}

			public void onFailed(RequestResult error) {
				System.out.println("request failed: " + error.error);
				server.stop(0);
			}
		});

		// Each unit id gets a bare View as its ad view, and every listener call carries the unit
		// id it concerns.
		NativeMulti ads = new NativeMulti(activity);
		ads.addNativeViewBinder("unit-1", new NativeViewBinder(new View(activity)));
		ads.addNativeViewBinder("unit-2", new NativeViewBinder(new View(activity)));
		ads.setOnNativeMultiListener(new OnAdNativeMultiListener() {
			public void onLoaded(String adUnitId) { System.out.println("ad loaded: " + adUnitId); }
			public void onFailed(String adUnitId, ExelBidError error) { System.out.println("ad failed: " + adUnitId + " " + error); }
			public void onShow(String adUnitId) { System.out.println("ad shown: " + adUnitId); }
			public void onClick(String adUnitId) { System.out.println("ad clicked: " + adUnitId); }
		});
		ads.setTestMode(true);
		ads.loadAdAll();
		// The readiness check runs straight after the load call, in the same pass, so unit-1 is
		// shown only if it is ready by then.
		if (ads.isReady("unit-1")) {
			ads.show("unit-1");
		}

		ImageView image = new ImageView(activity);
		image.setMaxWidth(123);
		ImageAware target = new ImageViewAware(image);
		System.out.println("image target: " + target.getWidth() + " wide, " + target.getScaleType());
	}
}
