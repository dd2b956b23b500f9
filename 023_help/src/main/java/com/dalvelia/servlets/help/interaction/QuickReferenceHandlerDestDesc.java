package com.dalvelia.servlets.help.interaction;

import com.dalvelia.renderer.gui.IButtonDescDest;

public class QuickReferenceHandlerDestDesc implements IButtonDescDest {
	/*
	 * Returns the help servlet URL that delivers the quick reference
	 */
	@Override
	public String getDestination(String sessionId, String chan, int dsNr) {
		// Parameter names match those HelpServlet.handleRequest reads: requestType, contentType,
		// sId and locale.
		return "/cmd/help"+
			"?requestType=quickref"+
			"&contentType=application/pdf"+
			"&sId="+sessionId+
			"&locale=[var:lang]";
	}
}
