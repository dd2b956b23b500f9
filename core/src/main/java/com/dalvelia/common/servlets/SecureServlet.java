package com.dalvelia.common.servlets;

import com.dalvelia.config.ConfigAccess;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that only answers the client addresses configured for its service.
 */
public class SecureServlet extends DalveliaHttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * IPv6 loopback in both its long and short form, since the remote address may come in either.
	 */
	protected static final String[] Loopback = { "127.0.0.1", "0:0:0:0:0:0:0:1", "::1" };

	/**
	 * The allowed addresses are the array servlets.access.&lt;service&gt; of the configuration, the
	 * loopback addresses when it is absent; any other client gets 403 and false.
	 */
	protected boolean checkAccess(HttpServletRequest req, HttpServletResponse resp, String service) throws IOException {
		// A configured empty array lets no client in, while an absent key falls back to loopback.
		String[] allowed = ConfigAccess.getConfig().getStrings("servlets.access." + service);
		if (Arrays.asList(allowed != null ? allowed : Loopback).contains(req.getRemoteAddr())) {
			return true;
		}
		// The error is already sent, so callers must write nothing more on false.
		resp.sendError(HttpServletResponse.SC_FORBIDDEN);
		return false;
	}
}
