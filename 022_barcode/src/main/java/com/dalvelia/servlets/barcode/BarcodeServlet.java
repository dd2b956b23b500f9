/*
 * Serves a QR code image that encodes a renderer link: doGet parses the query string into commands
 * and passes them, with the session id, to handleRequest. handleRequest fills absent options with
 * defaults, then streams a 500 by 500 image.
 */
package com.dalvelia.servlets.barcode;

import com.dalvelia.common.servlets.DalveliaHttpServlet;
import com.dalvelia.thirdparty.zxing.BarcodeUtil;
import com.dalvelia.utils.servlets.ServletUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BarcodeServlet extends DalveliaHttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		writeDefaultHeader(resp);
		Map<String, String> commands = ServletUtils.parseCommands(req.getQueryString());
		int retCode = handleRequest(commands, req.getSession().getId(), resp);
		resp.setStatus(retCode);
	}

	/**
	 * Returns 200 once the image is written, or 500 for anything thrown; defSessionId applies only
	 * when sId is absent.
	 */
	protected int handleRequest(Map<String, String> commands, String defSessionId, HttpServletResponse resp) {
		try {
			String sessionId = commands.containsKey("sId") ? commands.get("sId") : defSessionId;
			String requestType = commands.containsKey("requestType") ? commands.get("requestType") : "collaboration";
			// This value sets both the response type and the encoder's image format.
			String contentType = commands.containsKey("contentType") ? commands.get("contentType") : "image/jpeg";
			// The default session's id goes into a link to the default host only, never to a host
			// that the request names.
			String host = commands.containsKey("host") && commands.containsKey("sId") ? commands.get("host") : "http://localhost:8080";
			String chan = commands.containsKey("ch") ? commands.get("ch") : "0";
			String content = "unknown";
			// Any other requestType still yields an image, encoding the word unknown.
			if (requestType.equals("collaboration")) {
				// With no options, this links the caller's own session on channel 0.
				content = host + "/va/renderer.html" + "?sId=" + sessionId + "&ch=" + chan + "&disp=pg&NoSize=0";
			}
			resp.setContentType(contentType);
			OutputStream out = resp.getOutputStream();
			BarcodeUtil.writeQRCode(content, 500, 500, contentType, out);
			out.close();
			return HttpServletResponse.SC_OK;
		} catch (Throwable th) {
			th.printStackTrace();
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
	}

}
