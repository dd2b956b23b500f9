package com.dalvelia.utils.servlets;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServletUtils {

	/**
	 * The URL-decoded key=value pairs of a query; a key without '=' maps to "", a null query gives
	 * an empty map.
	 */
	public static Map<String, String> parseCommands(String query) {
		Map<String, String> commands = new LinkedHashMap<String, String>();
		if (query == null) return commands;
		// Empty pairs from leading, trailing or doubled '&' are skipped.
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			// Splits at the first '=', so a value may itself contain '='.
			int idx = pair.indexOf('=');
			String key = idx < 0 ? pair : pair.substring(0, idx);
			String value = idx < 0 ? "" : pair.substring(idx + 1);
			// Decoding after splitting keeps encoded '&' and '=' inside values; '+' becomes a
			// space; a repeated key keeps its last value.
			commands.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return commands;
	}
}
