package com.dalvelia.server;

import com.dalvelia.common.servlets.DalveliaHttpServlet;
import com.dalvelia.osgi.OSGIFactory;

import java.net.InetSocketAddress;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The start of the program: an embedded Jetty on 127.0.0.1 (port from -Dport, default 8080) serving
 * every servlet a plugin.xml declares, under its alias.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// join blocks until the server stops. The port comes from the system property "port" and
		// falls back to 8080.
		start(Integer.getInteger("port", 8080)).join();
	}

	/** Starts the server; port 0 takes a free one. */
	public static Server start(int port) throws Exception {
		// Bound to the loopback address, so only clients on this machine can connect.
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		Map<String, HttpServlet> servlets = OSGIFactory.createExecutables(DalveliaHttpServlet.ExtPt, "alias");
		for (Map.Entry<String, HttpServlet> e : servlets.entrySet()) {
			// Each key is used as a Jetty path spec, so it must be a valid servlet mapping.
			context.addServlet(new ServletHolder(e.getValue()), e.getKey());
		}
		server.setHandler(context);
		// Started before returning, so a caller that passed port 0 can read the bound port from
		// the connector.
		server.start();
		return server;
	}
}
