/*
 * Builds a WhiteboardHandler from a renderer's display set number, trafo stack, represent flag and
 * channel; the renderer must also implement ITrafoStackProvider or the cast fails.
 */
package com.dalvelia.markup.collab.interaction.whiteboard;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;
import com.dalvelia.renderer.trafo.ITrafoStackProvider;

public class WhiteboardHandlerConstr extends InteractionHandlerConstr
{
	@Override
	public IInteractionHandler createInteractionHandler(IDownstream ren)
	{
		return new WhiteboardHandler(ren.getDisplaySetNr(), ((ITrafoStackProvider)ren).getTrafoStack(), ren.isRepresent(), ren.getChannel());
	}
}
