package com.dalvelia.renderer.interaction;

import com.dalvelia.renderer.IDownstream;

/**
 * A tool: registered with its name, section, renderer types, availability and button destination
 * (attributes name, section, types, class, available, dest).
 */
public abstract class InteractionHandlerConstr {

	/**
	 * ButtonDescFactory reads the tools registered under this point, keyed by name.
	 */
	public static final String ExtPt = "com.dalvelia.renderer.Tool";

	/** The tool's handler for the view, null when the tool needs none. */
	public abstract IInteractionHandler createInteractionHandler(IDownstream ren);

	/** how the client triggers the tool: "interaction" on the view, "url" opening the destination */
	public String getActionType() {
		// Tools answering "url" stay out of the mouse list of InteractionUiFactory.
		return "interaction";
	}
}
