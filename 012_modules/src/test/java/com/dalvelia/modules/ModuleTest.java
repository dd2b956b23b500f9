/*
 * Checks that a sub-module added to a named module is listed under it by name and returns the
 * about image resolved through ModuleTest.class, which decodes 64 pixels wide.
 */
package com.dalvelia.modules;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ModuleTest {

	@Test
	public void subModuleSharesTheAboutImage() throws Exception {
		Module parent = new Module(ModuleTest.class, "Viewer");
		Module sub = parent.addSubModule(new Module("Reporting"));
		assertEquals(1, parent.getSubModules().size());
		assertEquals("Reporting", parent.getSubModules().get(0).getName());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(sub.getAboutImage()));
		assertEquals(64, img.getWidth());
	}
}
