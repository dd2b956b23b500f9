package com.dalvelia.renderer.img.state;

/**
 * What the user set on a pixel renderer; ticketPix rises with every change of the pixels.
 */
public class RendererState {

	/**
	 * Protected, so only subclasses and this package raise it.
	 */
	protected int ticketPix;

	public int getStatePixTicket() {
		return ticketPix;
	}
}
