package com.dalvelia.renderer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON answer of a rendition.
 */
public class JSONResponse {

	/** Writes the renderer id and, when given, the transforms and further entries. */
	public static void writeResponse(JSONObject json, JSONArray da2di, JSONArray di2lo, String rendererId, JSONObject extra) {
		json.put("renId", rendererId);
		// Null transforms leave their keys out instead of writing null.
		if (da2di != null) json.put("da2di", da2di);
		if (di2lo != null) json.put("di2lo", di2lo);
		if (extra != null) {
			// Extra entries overwrite renId or the transforms when they share a key.
			for (String key : extra.keySet()) json.put(key, extra.get(key));
		}
	}

	/** The 4x4 identity, row by row. */
	public static JSONArray createIdentityMatrix() {
		JSONArray m = new JSONArray();
		for (int i = 0; i < 16; i++) {
			// Row by row, indices 0, 5, 10 and 15 are the diagonal, and only they satisfy i % 5 ==
			// 0.
			m.put(i % 5 == 0 ? 1.0 : 0.0);
		}
		return m;
	}
}
