/*
 * Answers a GET by asking a session's event handler for report content and writing those bytes
 * back. Query parameters choose the session, channel and content type. A synchronous event goes to
 * the channel's handler, and its "srhandler" result becomes the response body.
 */
package com.dalvelia.servlets.reporting;

import com.dalvelia.common.servlets.SecureServlet;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.utils.servlets.ServletUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportingServlet extends SecureServlet {
    /**
     * Resolved once, when the class loads, from the event name "accessSR".
     */
    protected static final int eventAccessSR = EventManager.getEventId("accessSR");

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        writeDefaultHeader(resp);
        if (!checkAccess(req, resp, "reporting")) return;

        // Get parameters
        Map<String, String> commands = ServletUtils.parseCommands(req.getQueryString());
        String sId = commands.get("sId");
        // The session id is required; without it the reply is 400 with no body.
        if (sId == null) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String chan = commands.get("chan");
        if (chan == null) {
            chan = "0";
        }
        String contentType = commands.get("contentType");
        // Falls back from the query parameter to the request's content type, then to text/html.
        if (contentType == null) {
            contentType = req.getContentType();
        }
        if (contentType == null) {
            contentType = "text/html";
        }
        // Build cmd
        IEvent access = EventManager.getInstance(sId).createEvent(eventAccessSR);
        access.setPayload(contentType);
        // With chan "3" the target is "ch.3.sr.handler"; with no chan it is "ch.0.sr.handler".
        access.setDestination(null, "ch." + chan + ".sr.handler");
        IResultInfo res = access.sendSync();
        byte[] content = (byte[]) res.get("srhandler");
        // If the handler returns no bytes, the reply is still 200, with an empty body.
        if (content == null) {
            resp.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        OutputStream out = resp.getOutputStream();
        out.write(content);
        out.close();
        resp.setStatus(HttpServletResponse.SC_OK);
    }
}
