/*
 * Tests the "css" archive handler, which turns result data read from a folder or from a web
 * service into a structured report whose content tree is checked by concept codes. Each test loads
 * into its own session's channel 0 with a load event followed by an access event, then wraps the
 * first selected instance in an SR tree Root. The web-service test runs a temporary local HTTP
 * server that answers a list of result ids and then one JSON result for each id.
 */
package com.dalvelia.data.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvelia.data.DataLoadingException;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.sr.tree.Code;
import com.dalvelia.sr.tree.Node;
import com.dalvelia.sr.tree.Root;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class CssArchiveHandlerTest {

	/** Loads into the session's channel 0; answers the content tree of the selected report. */
	static Root load(String session, String command) {
		EventManager man = EventManager.getInstance(session);
		IEvent load = man.createEvent(EventManager.getEventId("loadLightweight"));
		load.setPayload(command);
		load.setDestination(null, "ch.0.data.handler");
		load.sendSync();
		IEvent access = man.createEvent(EventManager.getEventId("accessDataRoot"));
		access.setDestination(null, "ch.0.data.handler");
		IRoot root = (IRoot) access.sendSync().get("root");
		// Only the first selected instance is read, so the report must be the first entry of the
		// selection.
		return new Root(root.getSelection().get(0).getDicomObject());
	}

	/**
	 * With values true each node is cast to Code and its own code is taken, so every node must be
	 * a Code; with false the code of the node's concept name is taken instead.
	 */
	static List<String> codes(List<Node> nodes, boolean values) {
		List<String> codes = new ArrayList<String>();
		for (Node n : nodes) {
			codes.add(values ? ((Code) n).getCode() : n.getConceptName().getCode());
		}
		return codes;
	}

	@Test
	public void folderResultsBecomeAReportWithAFindingPerKind() {
		Root sr = load("css1", "css:folder://../examples/data/css");
		// Children of the 111017 node are matched by concept name and those under 111064 then
		// 111063 by code value, and both lists must give the same codes in the same order.
		Node findings = sr.getChild("111017");
		assertEquals(List.of("100010", "100011"), codes(findings.children(), false));
		assertEquals(2, findings.getChild("100011").children().size());
		// The first child of the 100010 finding has a child whose value reads "3".
		assertEquals("3", findings.getChild("100010").children().get(0).children().get(0).getValue());
		assertEquals(List.of("100010", "100011"), codes(sr.getChild("111064").getChild("111063").children(), true));
	}

	@Test
	public void earlierReportMergesItsFindingsAndDetections() {
		Root sr = load("css2", "css:folder://../examples/data/css-merge");
		Node findings = sr.getChild("111017");
		// The merged report orders the codes 100010, 100012, 100011, and its 100010 finding holds
		// two children.
		assertEquals(List.of("100010", "100012", "100011"), codes(findings.children(), false));
		assertEquals(2, findings.getChild("100010").children().size());
		assertEquals(List.of("100010", "100012", "100011"), codes(sr.getChild("111064").getChild("111063").children(), true));
	}

	@Test
	public void webServiceResults() throws Exception {
		final JSONArray results = new JSONArray(Files.readString(Paths.get("../examples/data/css/msg.jsn")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer contexts match by path prefix, so this context also answers /results/s1 and
		// /results/st1.
		http.createContext("/results", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// The list path answers the ids s1 and st1; a path ending in /s1 gets the first
				// object of msg.jsn, and any other path gets the second.
				String body = path.equals("/results") ? "[{\"id\":\"s1\"},{\"id\":\"st1\"}]"
						: results.getJSONObject(path.endsWith("/s1") ? 0 : 1).toString();
				ex.sendResponseHeaders(200, body.length());
				ex.getResponseBody().write(body.getBytes());
				ex.close();
			}
		});
		http.start();
		try {
			// The command gives only the server's base URL, while results are served only under
			// /results.
			Root sr = load("css3", "css:http://127.0.0.1:" + http.getAddress().getPort());
			assertEquals(List.of("100010", "100011"), codes(sr.getChild("111064").getChild("111063").children(), true));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void unknownProtocol() {
		try {
			// An ftp URL must be rejected with a message starting "Unknown protocol", raised
			// through the load event as a DataLoadingException.
			load("css4", "css:ftp://127.0.0.1/results");
			fail();
		} catch (DataLoadingException x) {
			assertTrue(x.getMessage().startsWith("Unknown protocol"));
		}
	}
}
