package com.dalvelia.ui.navi;

/**
 * The navigation of a widget's display set, in effect while active.
 */
public class NavigationHandler {

	/**
	 * Guarded by this object's lock, so other threads see each change.
	 */
	protected boolean active;

	public synchronized void activate() {
		active = true;
	}

	public synchronized void deactivate() {
		active = false;
	}

	public synchronized boolean isActive() {
		return active;
	}
}
