package com.dalvelia.data;

/**
 * What one part of a load did: the number of instances it loaded and its warnings.
 */
public class SubOperationResult {

	protected int instancesLoaded;
	protected String warning;

	public synchronized void addInstancesLoaded(int count) {
		instancesLoaded += count;
	}

	public synchronized void addWarning(String text) {
		// Warnings are joined by newlines in the order they arrive. Synchronized, so parts of a
		// load can add them concurrently.
		warning = warning == null ? text : warning + "\n" + text;
	}

	public synchronized String getWarning() {
		return warning;
	}
}
