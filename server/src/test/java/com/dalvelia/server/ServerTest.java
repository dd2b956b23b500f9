/*
 * Base class for the servlet tests. Each subclass gets its own server once per class, with a new
 * temporary home named by the dalvelia.home property and holding config.json from the test
 * resources. The tests share the static server and home and reach the server through get.
 */
package com.dalvelia.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the program's server on a free loopback port, with a fresh home holding config.json.
 */
public abstract class ServerTest {

	protected static Server server;
	protected static Path home;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("home");
		// The property is set and config.json copied before Main.start, so both are in place when
		// the server starts.
		System.setProperty("dalvelia.home", home.toString());
		Files.copy(ServerTest.class.getResourceAsStream("/config.json"), home.resolve("config.json"));
		// Port 0 binds a free port; get and post read the real one from the first connector.
		server = Main.start(0);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** The status and the body of a GET. */
	protected static Object[] get(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + pathAndQuery).openConnection();
		int status = conn.getResponseCode();
		// HttpURLConnection throws from getInputStream for statuses of 400 and above, so those are
		// read from the error stream, which can be null and then leaves the body empty.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) in.transferTo(body);
		// Index 0 holds the status as an Integer and index 1 the body as byte[], which is how
		// callers cast them.
		return new Object[] { status, body.toByteArray() };
	}
}
