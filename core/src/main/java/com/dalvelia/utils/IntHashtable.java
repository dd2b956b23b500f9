package com.dalvelia.utils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A hash table keyed by int; iterates over its values.
 */
public class IntHashtable<T> extends HashMap<Integer, T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Iterates values, not keys; removing through the iterator removes the entry.
	 */
	public Iterator<T> iterator() {
		return values().iterator();
	}
}
