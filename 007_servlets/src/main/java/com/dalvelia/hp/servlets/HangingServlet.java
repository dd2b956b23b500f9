/*
 * Answers GET requests with a JSON list of the hanging protocols available on a channel, and POST
 * requests by storing an uploaded DICOM object as a customer hanging protocol. Both paths return
 * early unless the "hanging" access check passes. GET reads its options from the query string, can
 * first trigger a lightweight data load, queries through an HPAccess that is initialized before
 * and cleaned up after the query, and can then start a full load asynchronously. All work with
 * other components goes through EventManager events addressed by destination strings.
 */
package com.dalvelia.hp.servlets;

import com.dalvelia.common.servlets.SecureServlet;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.hp.HPAccess;
import com.dalvelia.utils.servlets.ServletUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;
import org.json.JSONObject;

public class HangingServlet extends SecureServlet
{
  /**
   * Event ids are looked up by name once, when the class is loaded, and are shared by every
   * request.
   */
  protected static final int eventLoadData = EventManager.getEventId("loadData");
  protected static final int eventLoadLight = EventManager.getEventId("loadLightweight");
  protected static final int eventLoadTriggered = EventManager.getEventId("loadTriggered");
  protected static final int eventHPQueryRequest = EventManager.getEventId("hpQueryRequest");
  protected static final int eventHPQueryResponse = EventManager.getEventId("hpQueryResponse");
  
  protected static final int eventCustomerHP =  EventManager.getEventId("customerHP");

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setContentType("text/html;charset=UTF-8");
    writeDefaultHeader(resp);
    if (!checkAccess(req, resp, "hanging"))
      return;
    Map<String, String> commands = ServletUtils.parseCommands(req.getQueryString());
    String sessionId;
    // An explicit sId parameter overrides the HTTP session id, which selects the EventManager
    // instance used for all events of this request.
    if (commands.containsKey("sId"))
      sessionId = commands.get("sId");
    else {
      sessionId = req.getSession().getId();
    }
    System.out.println("{" + sessionId + "} HangingServlet command: " + req.getQueryString());
    String loadCmd = commands.get("load");
    boolean createPreview = commands.containsKey("preview");
    boolean interactive = commands.containsKey("interactive");
    String styUidSub = commands.get("sty");
    String serUidSub = commands.get("ser");
    String userGroups = "Patientservice";


    if (commands.containsKey("usergroups"))
      userGroups = commands.get("usergroups");

    String chan = commands.get("ch");
    // Without ch the channel is "0", so data loads go to "ch.0.data.handler".
    if (chan == null)
      chan = "0";

    String token = null;
    if (commands.containsKey("token"))
      token = commands.get("token");
    EventManager man = EventManager.getInstance(sessionId);
    // This timestamped info event and the response event at the end bracket the query.
    IEvent hpReq = man.createEvent(eventHPQueryRequest);
    hpReq.setPayload(System.currentTimeMillis());
    hpReq.setDestination(null, "info");
    hpReq.sendAsync();

    HPAccess hpAccess = new HPAccess();
    hpAccess.initialize(man, chan);

    if (loadCmd != null) {
      // For load=abc and token=t the command becomes "abc&token=t", and the interactive load below
      // reuses this extended command.
      if (token != null)
        loadCmd = loadCmd + "&token=" + token;
      IEvent loadEvent = man.createEvent(eventLoadLight);
      loadEvent.setPayload(loadCmd);
      loadEvent.setDestination(null, "ch." + chan + ".data.handler");
      // Sent synchronously, so the lightweight load completes before the protocols are queried.
      loadEvent.sendSync();
    }
    // Leaves are rendered only when neither a study nor a series filter is given.
    boolean renderLeaves = (styUidSub == null) && (serUidSub == null);
    JSONObject result = hpAccess.getAvailableHPs(man, chan, styUidSub, serUidSub, userGroups, 
      createPreview, renderLeaves);
    hpAccess.cleanup(man);
    if (interactive) {
      // The analytics event receives the request object itself and is sent synchronously before
      // the full load starts.
      IEvent trace = man.createEvent(eventLoadTriggered);
      trace.setPayload(req);
      trace.setDestination(null, "analytics");
      trace.sendSync();

      IEvent dataEvent = man.createEvent(eventLoadData);
      dataEvent.setPayload(loadCmd);
      dataEvent.setDestination(null, "ch." + chan + ".data.handler");
      dataEvent.sendAsync();
    }
    resp.setStatus(HttpServletResponse.SC_OK);
    // The JSON is written only after the interactive events have been dispatched.
    resp.getWriter().write(result.toString());

    IEvent hpRes = man.createEvent(eventHPQueryResponse);
    hpRes.setPayload(System.currentTimeMillis());
    hpRes.setDestination(null, "info");
    hpRes.sendAsync();
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setContentType("text/html;charset=UTF-8");
    writeDefaultHeader(resp);
    if (!checkAccess(req, resp, "hanging"))
      return;
    Map<String, String> commands = ServletUtils.parseCommands(req.getQueryString());
    String cmd = commands.get("cmd");
    // Any other cmd value leaves the response without a body and with the default status.
    if ("store".equals(cmd)) {
      DicomInputStream dIn = null;
      try {
        InputStream in = req.getInputStream();
        dIn = new DicomInputStream(new BufferedInputStream(in));
        DicomObject dcm = dIn.readDicomObject();
        // Stored protocols always go through the "ADMIN" event manager and channel 0, whatever the
        // caller's session.
        EventManager man = EventManager.getInstance("ADMIN");
        IEvent e = man.createEvent(eventCustomerHP);
        e.setPayload(dcm);
        e.setDestination(null, "ch.0.hp.handler");
        e.sendSync();
      } catch (Throwable th) {
        System.out.println(th.getMessage());
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } finally {
        // A failure while closing is only printed and does not change the response already chosen.
        try {
          if (dIn != null)
            dIn.close();
        }
        catch (Throwable closeError) {
          closeError.printStackTrace();
        }
      }
    }
  }
}
