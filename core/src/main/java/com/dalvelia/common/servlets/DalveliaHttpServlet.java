package com.dalvelia.common.servlets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the program's servlets; the server mounts each one a plugin.xml declares under its alias.
 */
public class DalveliaHttpServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Extension point of the servlets, by alias. */
	public static final String ExtPt = "com.dalvelia.common.servlets.Servlet";

	/** Answers must not be cached. */
	protected void writeDefaultHeader(HttpServletResponse resp) {
		resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		resp.setHeader("Pragma", "no-cache");
		// Expires 0 is the epoch, a date in the past, so any cached copy is already stale.
		resp.setDateHeader("Expires", 0);
	}
}
