/*
 * Tests the hanging command end to end. A throwaway JDK HTTP server serves an example zip, and a
 * session loads it by URL. The test checks the answer's studies for modality and hanging
 * protocols. It then POSTs a protocol DICOM file and reads the session's listing again. The second
 * test covers an unreadable POST body and the per-client access list in config.json, which it
 * rewrites and then restores.
 */
package com.dalvelia.server;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HangingServletTest extends ServerTest {

	/**
	 * Searches the studies array by uid and gives null when none matches, so a caller chaining on
	 * the result would then throw NullPointerException.
	 */
	static JSONObject study(JSONObject answer, String uid) {
		JSONArray studies = answer.getJSONArray("studies");
		for (int i = 0; i < studies.length(); i++) {
			if (studies.getJSONObject(i).getString("uid").equals(uid)) return studies.getJSONObject(i);
		}
		return null;
	}

	/** The status of a POST of the body. */
	static int post(String pathAndQuery, byte[] body) throws Exception {
		// Targets the port the shared server actually bound, since ServerTest starts it on port 0.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + pathAndQuery).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		// The body is written before getResponseCode sends the request; the status is read without
		// touching the body, so error statuses such as 403 or 500 come back as plain numbers.
		post.getOutputStream().write(body);
		return post.getResponseCode();
	}

	@Test
	public void loadListsTheStudiesAndStoredProtocolsFitTheirModality() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress reads back when the load URL
		// is built.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/two.zip", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// The path is relative to the working directory, so the example data is found only
				// when the test runs from the server module.
				byte[] body = Files.readAllBytes(Paths.get("../examples/data/two.zip"));
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		String load = "aws:?url=http://127.0.0.1:" + http.getAddress().getPort() + "/two.zip&urlEnd=true";
		// The load value holds ?, & and =, so it is URL-encoded to keep it as one parameter of the
		// outer query.
		Object[] r = get("/cmd/hanging?sId=h1&load=" + URLEncoder.encode(load, StandardCharsets.UTF_8));
		http.stop(0);
		assertEquals(200, r[0]);
		JSONObject ct = study(new JSONObject(new String((byte[]) r[1])), "1.2.826.0.1.3680043.9.7433.5.1");
		assertEquals("CT", ct.getJSONArray("series").getJSONObject(0).getString("modality"));
		// Before the store, the CT study lists no hanging protocols.
		assertEquals(0, ct.getJSONArray("hps").length());

		assertEquals(200, post("/cmd/hanging?cmd=store", Files.readAllBytes(Paths.get("../examples/data/hp.dcm"))));

		JSONObject answer = new JSONObject(new String((byte[]) get("/cmd/hanging?sId=h1")[1]));
		// After the store, the same session lists "CT standard" for the CT study and still nothing
		// for study .5.2.
		assertEquals("CT standard", study(answer, "1.2.826.0.1.3680043.9.7433.5.1").getJSONArray("hps").getString(0));
		assertEquals(0, study(answer, "1.2.826.0.1.3680043.9.7433.5.2").getJSONArray("hps").length());
	}

	@Test
	public void storeOfAnUnreadableBodyFailsAndOtherClientsAreRefused() throws Exception {
		// A body that does not parse as DICOM answers 500.
		assertEquals(500, post("/cmd/hanging?cmd=store", "no DICOM".getBytes()));
		byte[] config = Files.readAllBytes(home.resolve("config.json"));
		Files.writeString(home.resolve("config.json"), "{\"servlets\":{\"access\":{\"hanging\":[\"10.0.0.9\"]}}}");
		try {
			assertEquals(403, post("/cmd/hanging?cmd=store", Files.readAllBytes(Paths.get("../examples/data/hp.dcm"))));
		} finally {
			Files.write(home.resolve("config.json"), config);
		}
	}
}
