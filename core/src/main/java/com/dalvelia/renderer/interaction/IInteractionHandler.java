package com.dalvelia.renderer.interaction;

import org.json.JSONObject;

/**
 * A tool acting on a view: a single action, or a drag from start through progress to end, at
 * display coordinates; the payload names the acting client.
 */
public interface IInteractionHandler {

	/** what a view has to do after an interaction */
	enum Update {
		/**
		 * Anything but None makes EmptyRenderer request an update of the view.
		 */
		None, Single, Full
	}

	Update single(JSONObject action);

	Update start(int xCoord, int yCoord, String payload);

	Update progress(int xCoord, int yCoord, String payload);

	Update end(String payload);
}
