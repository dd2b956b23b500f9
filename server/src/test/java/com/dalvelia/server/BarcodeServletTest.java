package com.dalvelia.server;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BarcodeServletTest extends ServerTest {

	@Test
	public void qrCodeDecodesToTheRendererLink() throws Exception {
		Object[] r = get("/cmd/barcode?sId=abc&ch=2&contentType=image/png");
		assertEquals(200, r[0]);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) r[1]));
		assertEquals(500, img.getWidth());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText();
		assertEquals("http://localhost:8080/va/renderer.html?sId=abc&ch=2&disp=pg&NoSize=0", text);
	}
}
