package com.dalvelia.event;

/**
 * Where an event stands in an interaction; Single and End close one.
 */
public enum EventDiscardInfo {
	/**
	 * None is what every new event starts with.
	 */
	None, Single, Progress, End
}
