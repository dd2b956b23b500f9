/*
 * Lists, for one view, the tools that act on it by mouse, reusing the tool buttons of
 * ButtonDescFactory and keeping only their names.
 */
package com.dalvelia.renderer.interaction;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.gui.ButtonDescFactory;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionUiFactory {

	protected static final InteractionUiFactory instance = new InteractionUiFactory();

	public static InteractionUiFactory getInstance() {
		return instance;
	}

	/** Puts under "mouse" the tools of the renderer type that act on the view. */
	public void applyMouseInteraction(Map<String, IInteractionHandler> ihMan, IDownstream ren, String type, IResultInfo result) {
		// A null section takes tools of every section, and each tool's availability check receives
		// null as its menu info.
		JSONArray all = ButtonDescFactory.getInstance().createButtons(ihMan, null, ren, type, null, EventManager.getInstance().getSessionId());
		JSONArray mouse = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject btn = all.getJSONObject(i);
			// Drops only buttons whose action is "url"; every other action type counts as a mouse
			// tool.
			if (!"url".equals(btn.getString("action"))) mouse.put(btn.getString("name"));
		}
		result.put("mouse", mouse);
	}
}
