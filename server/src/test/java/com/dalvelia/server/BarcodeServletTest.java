/*
 * Fetches QR code images from the barcode command and decodes them with ZXing to read the renderer
 * link each one carries, with the default host and with a host parameter.
 */
package com.dalvelia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BarcodeServletTest extends ServerTest {

	/** The text of the QR code answered. */
	static String link(String query) throws Exception {
		// Any status other than 200 fails here, before the body is treated as an image.
		Object[] r = get("/cmd/barcode?" + query);
		assertEquals(200, r[0]);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) r[1]));
		assertEquals(500, img.getWidth());
		// HybridBinarizer turns the image's luminance into black and white modules, and decode
		// throws when it finds no code, which fails the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText();
	}

	@Test
	public void qrCodeDecodesToTheRendererLink() throws Exception {
		// A ch given as 2 appears in the link, and without ch the link carries ch=0; disp=pg and
		// NoSize=0 appear in both.
		assertEquals("http://localhost:8080/va/renderer.html?sId=abc&ch=2&disp=pg&NoSize=0", link("sId=abc&ch=2&contentType=image/png"));
		assertEquals("http://viewer.example/va/renderer.html?sId=abc&ch=0&disp=pg&NoSize=0", link("sId=abc&host=http://viewer.example&contentType=image/png"));
		// the default session goes to the default host only
		assertTrue(link("host=http://other.example&contentType=image/png").startsWith("http://localhost:8080/va/renderer.html?sId="));
	}
}
