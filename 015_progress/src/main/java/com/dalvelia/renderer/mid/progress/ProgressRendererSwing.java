/*
 * Swing flavour of the progress renderer; all behaviour comes from the base class.
 */
package com.dalvelia.renderer.mid.progress;

public class ProgressRendererSwing extends ProgressRenderer {
	public ProgressRendererSwing(String rendererId, String backgroundImage) {
		super(rendererId,backgroundImage);
	}
}
