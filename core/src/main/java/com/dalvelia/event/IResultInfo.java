package com.dalvelia.event;

/**
 * What the handlers of one event answer, by key.
 */
public interface IResultInfo {

	/**
	 * The result of EventManager rejects a null key or value with a NullPointerException, as
	 * ConcurrentHashMap does.
	 */
	void put(String key, Object value);

	Object get(String key);
}
