/*
 * Builds the JSON body that reports a failed request with its message.
 */
package com.dalvelia.thirdparty.json;

import org.json.JSONObject;

/**
 * JSON answers of requests.
 */
public class Rsp {

	public static JSONObject createFailed(String message) {
		return new JSONObject().put("success", false).put("msg", message);
	}
}
