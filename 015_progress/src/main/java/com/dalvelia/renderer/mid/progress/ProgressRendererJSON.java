/*
 * JSON flavour of the progress renderer; it passes its arguments to the base constructor.
 */
package com.dalvelia.renderer.mid.progress;

public class ProgressRendererJSON extends ProgressRenderer {
	protected boolean bgndSent=false;
	
	public ProgressRendererJSON(String rendererId, String backgroundImage) {
		super(rendererId,backgroundImage);
	}
}
