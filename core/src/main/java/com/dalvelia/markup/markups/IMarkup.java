package com.dalvelia.markup.markups;

import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.trafo.TrafoStack;

import org.json.JSONObject;

/**
 * An annotation kept by the markup handler under its scope; the tickets change with what it would
 * paint.
 */
public interface IMarkup {

	/**
	 * Unique within the MarkupHandler that made it.
	 */
	int getUid();

	String getScope();

	/** How the markup shows in the renderer with the trafo stack. */
	IMarkupVisual createVisual(IRenderer renderer, TrafoStack tStack);

	int getStatePixTicket();

	int getStateMetaTicket();

	void action(int xPos, int yPos, JSONObject payload);
}
