/*
 * Reads the configuration again for every query. Nodes reached through ConfigAccess are turned
 * into plain maps, so the asker gets no JSON types.
 */
package com.dalvelia.config;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers queryConfig (payload "a.b.*") with the node a.b as nested maps of text values, put under
 * the payload; arrays become maps keyed by index.
 */
public class ConfigHandler implements IEventHandler {

	protected static final int queryConfigEvent = EventManager.getEventId("queryConfig");

	protected IDiscardControl discard = EventManager.createDiscardControl();

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// Any other event is ignored, so the handler may share a path with other events.
		if (event.getEventId() != queryConfigEvent) return;
		String query = event.getPayload();
		// Only a trailing ".*" is removed: "tools.*" looks up "tools". The result is still stored
		// under "tools.*". A path that ends at a plain value gives a null node, and nothing is put
		// in the result.
		ConfigAccess node = (ConfigAccess) ConfigAccess.getConfig().getConfig(query.replaceAll("\\.\\*$", ""));
		if (node != null) result.put(query, toMap(node.node));
	}

	/**
	 * With {"quickref":false} this gives the map quickref → "false". An array [x, y] gives "0" → x
	 * and "1" → y. A JSON null leaf comes out as "null".
	 */
	protected static Object toMap(Object node) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (node instanceof JSONObject) {
			for (String key : ((JSONObject) node).keySet()) map.put(key, toMap(((JSONObject) node).get(key)));
		} else if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++) map.put(Integer.toString(i), toMap(((JSONArray) node).get(i)));
		} else {
			return node.toString();
		}
		return map;
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		// Answers the same discard control every time, the one made when the handler was created.
		return discard;
	}
}
