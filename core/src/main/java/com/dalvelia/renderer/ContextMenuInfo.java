package com.dalvelia.renderer;

import org.json.JSONObject;

/**
 * Where and how a context menu was asked for: the payload of the contextMenu event.
 */
public class ContextMenuInfo {

	public final JSONObject request;

	public ContextMenuInfo(JSONObject request) {
		this.request = request;
	}
}
