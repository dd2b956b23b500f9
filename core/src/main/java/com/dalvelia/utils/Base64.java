package com.dalvelia.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static char[] encode(byte[] data) {
		// No prefix, the whole array.
		return encode("", data, data.length);
	}

	/** The prefix followed by the base64 of the first len bytes, e.g. for a data URI. */
	public static char[] encode(String prefix, byte[] data, int len) {
		// Copies the first len bytes; a len past the end pads with zero bytes, a negative one
		// throws.
		return (prefix + java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, len))).toCharArray();
	}

	/** The base64 of the text's UTF-8 bytes. */
	public static String encodeString(String text) {
		return new String(encode(text.getBytes(StandardCharsets.UTF_8)));
	}
}
