package com.dalvelia.renderer.gui;

/**
 * Where a tool's button leads.
 */
public interface IButtonDescDest {

	/**
	 * Called each time a button is built, with the session and the view's channel and display set.
	 */
	String getDestination(String sessionId, String chan, int dsNr);
}
