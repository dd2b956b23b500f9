/*
 * Gives out one shared 12-point plain sans-serif base font; derive returns it in another style and
 * size.
 */
package com.dalvelia.renderer.font;

import java.awt.Font;

/**
 * The font of the renderers' texts.
 */
public class FontProvider {

	protected static final FontProvider instance = new FontProvider();

	protected final Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public static FontProvider getInstance() {
		return instance;
	}

	public Font derive(int style, float size) {
		return base.deriveFont(style, size);
	}
}
