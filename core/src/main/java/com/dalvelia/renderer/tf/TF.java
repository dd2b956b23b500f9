package com.dalvelia.renderer.tf;

import org.json.JSONObject;

/**
 * A transfer function: JSON whose "params" hold the window ("center", "width") in real values.
 */
public class TF {

	/** The parameters of the transfer function, made when absent. */
	public static JSONObject getParams(JSONObject tf) {
		JSONObject params = tf.optJSONObject("params");
		// Stored into tf before returning, so edits to params reach tf.
		if (params == null) tf.put("params", params = new JSONObject());
		return params;
	}

	public static boolean hasInfo(JSONObject params) {
		return params.has("center") && params.has("width");
	}

	public static void setWindow(JSONObject params, double center, double width) {
		params.put("center", center).put("width", width);
	}

	/** The window spanning the range of stored values, in real values through intercept and slope. */
	public static void setScope(JSONObject params, int range, double intercept, double slope) {
		// Range 4096, intercept -1024, slope 1: center -1024 + 2048 = 1024, width 4096.
		setWindow(params, intercept + slope * range / 2.0, slope * range);
	}
}
