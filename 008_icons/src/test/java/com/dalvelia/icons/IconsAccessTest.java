/*
 * Renders button.svg from the test class loader through the shared icon cache as enabled and hover
 * PNG data URIs, decodes both, and checks pixel colours: the enabled background is grey at top and
 * bottom, the hover background is a blue, and the centre stays white.
 */
package com.dalvelia.icons;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IconsAccessTest {

	static BufferedImage png(String dataUri) throws Exception {
		// Strips the fixed PNG data-URI prefix before Base64 decoding, so it fits only URIs of
		// that exact type.
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(dataUri.substring("data:image/png;base64,".length()))));
	}

	@Test
	public void enabledIconRecoloursTheBackgroundGradient() throws Exception {
		IIconsCache icons = IconsAccess.getIcons();
		ClassLoader cl = getClass().getClassLoader();
		BufferedImage enabled = png(icons.getEnabledAsString(cl, "button.svg", IIconsCache.Png));
		BufferedImage hover = png(icons.getHoverAsString(cl, "button.svg", IIconsCache.Png));
		assertEquals(0xffa0a0a0, enabled.getRGB(1, 1));
		assertEquals(0xffa0a0a0, enabled.getRGB(1, 30));
		assertEquals(0xff2363c2, hover.getRGB(1, 1));
		assertEquals(0xffffffff, enabled.getRGB(16, 16));
	}
}
