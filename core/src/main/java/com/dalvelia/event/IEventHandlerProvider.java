package com.dalvelia.event;

import java.util.Iterator;

/**
 * The handlers behind one registration; asked anew for every event it receives.
 */
public interface IEventHandlerProvider<T extends IEventHandler> extends Iterable<T> {

	/**
	 * Asked once per delivered event; the suffix may be empty.
	 */
	Iterator<T> iterator(IEvent event, String suffix);
}
