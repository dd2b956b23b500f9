/*
 * Tests the "owncloud" handler loading a share over HTTP with either a passphrase cookie or Basic
 * authentication, and its refusal of an HTTPS server whose certificate is not trusted. A temporary
 * home folder holds a config that lists user carol with a password, and the dalvelia.home property
 * points at it before any load runs. The local server sends the CT file only for the expected
 * cookie or credentials and answers 401 otherwise. The static base field is swapped for the HTTPS
 * test and restored in finally, so later tests use the plain server again.
 */
package com.dalvelia.data.owncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvelia.data.DataLoadingException;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OwnCloudArchiveHandlerTest {

	static HttpServer http;
	static String base;

	/** Serves the CT file to the share's passphrase cookie or to carol's basic authentication. */
	@BeforeClass
	public static void serveFile() throws Exception {
		Path home = Files.createTempDirectory("home");
		Files.writeString(home.resolve("config.json"), "{\"dicom\":{\"owncloud\":{\"users\":[{\"u\":\"carol\",\"p\":\"pw\"}]}}}");
		// As a system property this setting stays in place for the rest of the JVM, so every test
		// here sees the same configured user.
		System.setProperty("dalvelia.home", home.toString());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ct.dcm", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				// The cookie header must equal this string exactly, which fixes both the order of
				// its pairs and their spacing.
				boolean ok = "oc_sessionPassphrase=PP; key=val".equals(cookie)
						|| ("Basic " + Base64.getEncoder().encodeToString("carol:pw".getBytes())).equals(auth);
				byte[] body = ok ? Files.readAllBytes(Paths.get("../examples/data/ct.dcm")) : new byte[0];
				// A response length of -1 means no body, so writing the empty array afterwards
				// adds nothing.
				ex.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
	}

	static IRoot load(String session, String params) {
		EventManager man = EventManager.getInstance(session);
		IEvent load = man.createEvent(EventManager.getEventId("loadLightweight"));
		// The parameters follow the file URL after "?", for example "usr=carol&pwd=pw".
		load.setPayload("owncloud:" + base + "/ct.dcm?" + params);
		load.setDestination(null, "ch.0.data.handler");
		load.sendSync();
		IEvent access = man.createEvent(EventManager.getEventId("accessDataRoot"));
		access.setDestination(null, "ch.0.data.handler");
		return (IRoot) access.sendSync().get("root");
	}

	@Test
	public void loadsWithPassphraseCookieAndWithBasicAuthentication() {
		assertEquals(1, load("cookie", "passphrase=PP&passkey=key&passval=val").getStudies().size());
		// Basic credentials given in full.
		assertEquals(1, load("basic", "usr=carol&pwd=pw").getSelection().size());
		// the password of a configured user may be left out
		assertEquals(1, load("configured", "usr=carol").getSelection().size());
	}

	@Test
	public void userWithoutConfiguredPasswordFailsAuthentication() {
		try {
			// Dave is neither configured nor given a password, and the server answers 401 to any
			// credentials other than carol's, so the load must fail with "Authentication failed".
			load("unconfigured", "usr=dave");
			fail();
		} catch (DataLoadingException x) {
			assertTrue(x.getMessage().startsWith("Authentication failed"));
		}
	}

	@Test
	public void shareWhoseCertificateIsNotTrustedIsNotLoaded() throws Exception {
		// The server's certificate comes from a PKCS12 store in the test resources opened with
		// "secret"; passing null trust managers and null randomness makes ctx.init use the
		// defaults.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("src/test/resources/untrusted.p12");
		ks.load(in, "secret".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// No context is registered on this server, so a request that got through would still
		// receive no file; the failure is expected earlier, with a message starting "Connection
		// failed".
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.start();
		// load reads the static base, so base is pointed at the HTTPS server here and put back in
		// finally.
		String plain = base;
		base = "https://127.0.0.1:" + https.getAddress().getPort();
		try {
			load("untrusted", "usr=carol&pwd=pw");
			fail();
		} catch (DataLoadingException x) {
			assertTrue(x.getMessage().startsWith("Connection failed"));
		} finally {
			base = plain;
			https.stop(0);
		}
	}
}
