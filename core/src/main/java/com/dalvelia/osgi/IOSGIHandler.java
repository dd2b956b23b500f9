package com.dalvelia.osgi;

/**
 * Turns the elements of an extension point into keyed runtime objects.
 */
public interface IOSGIHandler<K, V> {

	K getKey(OSGIAccess access);

	/**
	 * Called once per element, right after getKey for it.
	 */
	V createRuntime(OSGIAccess access);
}
