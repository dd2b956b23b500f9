package com.dalvelia.config;

import java.util.Iterator;

/**
 * A node of the configuration; keys are dotted paths below it.
 */
public interface IConfig {

	/** The object or array at the path, null when there is none. */
	IConfig getConfig(String path);

	/** The nodes of an object's values or an array's elements. */
	Iterator<? extends IConfig> getChildren();

	/** The plain value at the path as text, null when there is none. */
	String getString(String path);

	/** The elements of the array at the path as text, null when there is none. */
	String[] getStrings(String path);
}
