/*
 * single hands on to handleSingle, so subclasses override that hook. start, progress and end
 * answer None until overridden, so a plain handler never asks its view to repaint.
 */
package com.dalvelia.renderer.interaction;

import org.json.JSONObject;

/**
 * Base of the interaction handlers: every action does nothing until a subclass handles it.
 */
public abstract class InteractionHandler implements IInteractionHandler {

	@Override
	public IInteractionHandler.Update single(JSONObject action) {
		return handleSingle(action);
	}

	/**
	 * Overriding hook behind single; its answer decides whether the view updates.
	 */
	protected IInteractionHandler.Update handleSingle(JSONObject action) {
		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update start(int xCoord, int yCoord, String payload) {
		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update progress(int xCoord, int yCoord, String payload) {
		return IInteractionHandler.Update.None;
	}

	@Override
	public IInteractionHandler.Update end(String payload) {
		return IInteractionHandler.Update.None;
	}
}
