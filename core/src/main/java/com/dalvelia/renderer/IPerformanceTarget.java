package com.dalvelia.renderer;

/**
 * Collects the times of the steps of a rendition.
 */
public interface IPerformanceTarget {

	/**
	 * Called once per step, with the step's time in milliseconds.
	 */
	void addTimestamp(String step, long millis);
}
