package com.lorrono.aesadsnetwork;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

/**
 * Example: the promo interstitial through AdManager, and the grid of promoted apps. The promo
 * list's server is here a small one on this machine serving a two-app list and an icon.
 */
class AdsNetworkExample {

	static void run(AppCompatActivity activity) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With port 0 the port is known only after create, so every URL is built from it.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The list has one JSON object per line, and both icons point back to this server.
		String list = "{\"prio\":1,\"title\":\"Album\",\"id\":\"com.example.album\",\"icon_url\":\"" + base + "/icon.png\",\"enable\":1}\n"
				+ "{\"prio\":2,\"title\":\"Stickers\",\"id\":\"com.example.stickers\",\"icon_url\":\"" + base + "/icon.png\",\"enable\":1}\n";
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// A blank 48 by 48 PNG serves as the icon.
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		server.createContext("/", ex -> {
			// Any path ending in .png gets the icon and every other path gets the list, so the
			// path of promo.txt needs no file behind it.
			byte[] body = ex.getRequestURI().getPath().endsWith(".png") ? icon.toByteArray() : list.getBytes("UTF-8");
			ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Points the promo list at the local server.
		InterstitialLoader.setConfigUrl(base + "/promo.txt");

		AdManager.init(activity);
		AdManager.getInstance().setEnabled(true);
		AdManager.getInstance().showAd();

		new ElsaVikDialog().show(activity.getSupportFragmentManager(), "apps");
	}
}
