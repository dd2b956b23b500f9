package com.dalvelia.data.util;

public class ParseUtils {

	/** The text after the key up to the terminator or the end; null when the key is absent. */
	public static String parseParam(String params, String key, String terminator) {
		// params must not be null. Example: "a=1&b=2" with key "b=" and terminator "&" gives "2".
		// The first occurrence wins, even inside another parameter's value.
		int idx = params.indexOf(key);
		if (idx < 0) return null;
		int start = idx + key.length();
		int end = params.indexOf(terminator, start);
		return end < 0 ? params.substring(start) : params.substring(start, end);
	}
}
