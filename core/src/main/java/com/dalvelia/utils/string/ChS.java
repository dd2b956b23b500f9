/*
 * Names the UTF-8 charset once for code that needs it.
 */
package com.dalvelia.utils.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets.
 */
public class ChS {

	public static final Charset UTF8 = StandardCharsets.UTF_8;
}
