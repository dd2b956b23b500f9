/*
 * Priority levels an event can be given through setPriority.
 */
package com.dalvelia.event;

public enum EventPriority {
	Normal, High
}
