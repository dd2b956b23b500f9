/*
 * Builder for the quick reference interaction with action type "url"; it creates no interaction
 * handler, returning null for any downstream.
 */
package com.dalvelia.servlets.help.interaction;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;

public class QuickReferenceHandlerConstr extends InteractionHandlerConstr {
	@Override
	public IInteractionHandler createInteractionHandler(IDownstream downstream) {
		return null;
	}

	@Override
	public String getActionType() { return "url"; }
}
