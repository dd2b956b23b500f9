/*
 * Writes PDF and JPEG help files into the server home's help folder and checks which file the help
 * command returns for a request type and locale. The tests cover the locale fallback, a 404 for a
 * missing document or a path that leaves the folder, and separate cache entries for two content
 * types of one document.
 */
package com.dalvelia.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class HelpServletTest extends ServerTest {

	@Test
	public void helpDocumentsByLocaleWithFallback() throws Exception {
		Path help = Files.createDirectories(home.resolve("help"));
		// The bytes come from test resources, so comparing arrays shows exactly which file was
		// served.
		byte[] en = ServerTest.class.getResourceAsStream("/help/quickref.pdf").readAllBytes();
		byte[] de = ServerTest.class.getResourceAsStream("/help/quickref_de.pdf").readAllBytes();
		Files.write(help.resolve("quickref.pdf"), en);
		Files.write(help.resolve("quickref_de.pdf"), de);
		// secret.pdf sits in home, one level above help, as the target of the ../secret request.
		Files.write(home.resolve("secret.pdf"), en);
		// de_DE falls back to the language, fr_FR to the document without locale
		assertArrayEquals(de, (byte[]) get("/cmd/help?requestType=quickref&locale=de_DE")[1]);
		assertArrayEquals(en, (byte[]) get("/cmd/help?requestType=quickref&locale=fr_FR")[1]);
		assertEquals(404, get("/cmd/help?requestType=manual&locale=de_DE")[0]);
		// a path outside the help folder is refused
		assertEquals(404, get("/cmd/help?requestType=../secret&locale=de_DE")[0]);
	}

	@Test
	public void pdfAndJpegOfOneDocumentAreCachedApart() throws Exception {
		Path help = Files.createDirectories(home.resolve("help"));
		// Bodies of one byte are enough to tell the PDF and the JPEG apart.
		Files.write(help.resolve("guide_de.pdf"), new byte[] { 1 });
		Files.write(help.resolve("guide_de.jpg"), new byte[] { 2 });
		assertArrayEquals(new byte[] { 1 }, (byte[]) get("/cmd/help?requestType=guide&locale=de_DE")[1]);
		assertArrayEquals(new byte[] { 2 }, (byte[]) get("/cmd/help?requestType=guide&locale=de_DE&contentType=image/jpeg")[1]);
	}
}
