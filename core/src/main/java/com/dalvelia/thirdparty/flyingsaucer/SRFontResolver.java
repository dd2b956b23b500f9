package com.dalvelia.thirdparty.flyingsaucer;

import java.awt.Font;

import org.xhtmlrenderer.swing.AWTFontResolver;

/**
 * The fonts of reports drawn as images: the generic families and the font's own are the font.
 */
public class SRFontResolver extends AWTFontResolver {

	public SRFontResolver(Font font) {
		// Every generic family maps to the given font, so CSS cannot pick another.
		for (String family : new String[] { "serif", "sans-serif", "monospace", font.getFamily() }) {
			setFontMapping(family, font);
		}
	}
}
