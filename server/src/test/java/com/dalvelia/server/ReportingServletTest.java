/*
 * Loads the example CSS folder into session r1 through the hanging command. It then checks that
 * the reporting command renders that session's report as XHTML. It also checks that the command
 * answers 400 without a session and an empty 200 body for PDF.
 */
package com.dalvelia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReportingServletTest extends ServerTest {

	@Test
	public void selectedReportOfTheSession() throws Exception {
		assertEquals(200, get("/cmd/hanging?sId=r1&load=css:folder://../examples/data/css")[0]);
		Object[] r = get("/cmd/reporting?sId=r1");
		assertEquals(200, r[0]);
		String html = new String((byte[]) r[1], "UTF-8");
		assertTrue(html.startsWith("<html xmlns=\"http://www.w3.org/1999/xhtml\">"));
		assertTrue(html.contains("<h1>Automated sleep analysis</h1>"));
		assertTrue(html.contains("<h2>Sleep stages</h2>"));
		assertEquals(400, get("/cmd/reporting")[0]);
		// a type the handler cannot make
		r = get("/cmd/reporting?sId=r1&contentType=application/pdf");
		assertEquals(200, r[0]);
		assertEquals(0, ((byte[]) r[1]).length);
	}
}
