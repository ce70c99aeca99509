package com.altelin.exelbid.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.altelin.exelbid.common.ExelBidError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private HttpServer server;
	private String base;
	private Application app;

	/** Answers "METHOD query body"; /missing answers 404. */
	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body)
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("X-Echo", "yes");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static class EchoRequest extends BaseRequest<String> {
		private final HttpMethod method;
		private final String contentType;

		EchoRequest(Context c, String url, HttpMethod method, String contentType) {
			super(c, url);
			this.method = method;
			this.contentType = contentType;
		}

		@Override
		public HttpMethod getMethod() {
			return method;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		@Override
		protected String parseResponse(RequestResult r) {
			return r.response.data;
		}
	}

	/** Runs the request as a caller does and returns the parsed data or the failed RequestResult. */
	private Object execute(BaseRequest<String> rq) throws InterruptedException {
		final Object[] got = new Object[1];
		rq.execute(new RequestTask.RequestListener<String>() {
			@Override
			public void onResult(String data) {
				got[0] = data;
			}

			@Override
			public void onFailed(RequestResult error) {
				got[0] = error;
			}
		});
		for (int i = 0; i < 300 && got[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got[0];
	}

	@Test
	public void getSendsEncodedQueryAndParsesBody() throws Exception {
		EchoRequest rq = new EchoRequest(app, base + "/x", HttpMethod.GET, "text/plain");
		rq.addParam("a", "x y");
		rq.addParam("dropped", "");
		assertEquals("GET a=x%20y ", execute(rq));
	}

	@Test
	public void postSendsJsonBody() throws Exception {
		EchoRequest rq = new EchoRequest(app, base + "/x", HttpMethod.POST, "application/json");
		rq.addParam("a", "1");
		assertEquals("POST null {\"a\":\"1\"}", execute(rq));
	}

	@Test
	public void failuresReportTheirError() throws Exception {
		RequestResult r = (RequestResult) execute(new EchoRequest(app, base + "/missing", HttpMethod.GET, "text/plain"));
		assertEquals(ExelBidError.NETWORK_RESPONSE, r.error);
		assertEquals(404, r.response.statusCode);

		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		r = (RequestResult) execute(new EchoRequest(app, "http://127.0.0.1:" + closed + "/x", HttpMethod.GET, "text/plain"));
		assertEquals(ExelBidError.NETWORK_EXCEPTION, r.error);

		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		assertEquals(NetworkUtils.NETWORK_PERMISSION, NetworkUtils.NetworkStateCheck(app));
		assertEquals(NetworkUtils.NETWORK_DISCONNECTED, NetworkUtils.NetworkStateCheck(null));
		assertFalse(NetworkUtils.isConnected(app));
		r = (RequestResult) execute(new EchoRequest(app, base + "/x", HttpMethod.GET, "text/plain"));
		assertEquals(ExelBidError.NETWORK_DISCONNECTED, r.error);
	}

	@Test
	public void urlConnectionVariantReadsBodyAndHeaders() {
		EchoRequest rq = new EchoRequest(app, base + "/x", HttpMethod.PUT, "text/plain");
		rq.addParam("a", "1");
		NetworkResponse rs = NetworkUtils.reqeustUrl(rq, new DefaultHttpClient());
		assertEquals(200, rs.statusCode);
		assertEquals("PUT null a=1", rs.data);
		assertTrue(rs.headers.keySet().stream().anyMatch("X-Echo"::equalsIgnoreCase));
	}
}
