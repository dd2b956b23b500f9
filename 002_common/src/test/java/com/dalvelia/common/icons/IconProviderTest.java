/*
 * Tests that IconProvider returns the icon registered as "test.icon" as a PNG by default, converts
 * it to JPEG on request, scales it to a requested size, and returns null for a name it does not
 * know. Each result's bytes are decoded with ImageIO, so the checks look at the real image and not
 * just the reported MIME type.
 */
package com.dalvelia.common.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IconProviderTest {

    static BufferedImage image(IconProvider.IconResource icon) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(icon.img));
    }

    @Test
    public void iconOfRegisteredSourceConvertedAndScaled() throws Exception {
        IconProvider icons = new IconProvider();
        // A null MIME type with -1 for width and height asks for the default format at natural
        // size, here a PNG 24 pixels wide.
        IconProvider.IconResource plain = icons.getIcon("test.icon", null, -1, -1, null);
        assertEquals("image/png", plain.mimeType);
        assertEquals(24, image(plain).getWidth());

        IconProvider.IconResource jpeg = icons.getIcon("test.icon", "image/jpeg", -1, -1, null);
        assertEquals("image/jpeg", jpeg.mimeType);
        BufferedImage jpg = image(jpeg);
        assertEquals(24, jpg.getWidth());
        // transparent corners become white
        assertTrue((jpg.getRGB(0, 0) >> 16 & 0xff) > 230);

        // Asking for 16 by 16 sets both dimensions.
        BufferedImage scaled = image(icons.getIcon("test.icon", "image/png", 16, 16, null));
        assertEquals(16, scaled.getWidth());
        assertEquals(16, scaled.getHeight());

        assertNull(icons.getIcon("other.icon", null, -1, -1, null));
    }
}
