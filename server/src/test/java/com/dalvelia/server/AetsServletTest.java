/*
 * Queries the aets command on the shared server and checks the WADO address and TLS flag it
 * answers for an AET, an alias and a retrieve location UID, plus the error statuses.
 */
package com.dalvelia.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AetsServletTest extends ServerTest {

	/**
	 * Joins the status and body as "200 {...}", so one assertEquals checks both.
	 */
	static String answer(String query) throws Exception {
		Object[] r = get("/cmd/aets?" + query);
		return r[0] + " " + new String((byte[]) r[1]);
	}

	@Test
	public void aetAndLocationResolveFromTheConfiguration() throws Exception {
		assertEquals("200 {\"wadoUrl\":\"http://127.0.0.1:8042/wado\",\"isTls\":false}", answer("AET=PACS1"));
		// a resolution service entry names the data node
		assertEquals("200 {\"wadoUrl\":\"http://127.0.0.1:8042/wado\",\"isTls\":false}", answer("AET=ALIAS"));
		// the location UID is tried before the AET
		assertEquals("200 {\"wadoUrl\":\"https://127.0.0.1:8043/wado\",\"isTls\":true}", answer("RetrieveLocationUID=1.2.3.4&AET=PACS1"));
		assertEquals("200 {\"wadoUrl\":\"http://127.0.0.1:8042/wado\",\"isTls\":false}", answer("RetrieveLocationUID=9.9&AET=PACS1"));
		// An unknown AET answers 404, and a request with no parameters at all answers 405.
		assertEquals(404, get("/cmd/aets?AET=X")[0]);
		assertEquals(405, get("/cmd/aets")[0]);
	}
}
