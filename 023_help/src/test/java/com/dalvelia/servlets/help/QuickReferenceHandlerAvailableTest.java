/*
 * Checks that the quick reference is offered only once help/quickref.pdf exists under the home
 * folder given by the system property, and that tools.quickref set to false in config.json turns
 * it off again. The temporary home starts empty, and the file and configuration are added one at a
 * time, with availability checked after each step.
 */
package com.dalvelia.servlets.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvelia.servlets.help.interaction.QuickReferenceHandlerAvailable;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class QuickReferenceHandlerAvailableTest {

	@Test
	public void offeredOnlyWithAQuickReferenceFileUnlessConfiguredOff() throws Exception {
		Path home = Files.createTempDirectory("home");
		System.setProperty("dalvelia.home", home.toString());
		assertFalse(new QuickReferenceHandlerAvailable().isAvailable(null));
		Files.createDirectories(home.resolve("help"));
		Files.write(home.resolve("help/quickref.pdf"), new byte[] { 1 });
		assertTrue(new QuickReferenceHandlerAvailable().isAvailable(null));
		Files.writeString(home.resolve("config.json"), "{\"tools\":{\"quickref\":false}}");
		assertFalse(new QuickReferenceHandlerAvailable().isAvailable(null));
	}
}
