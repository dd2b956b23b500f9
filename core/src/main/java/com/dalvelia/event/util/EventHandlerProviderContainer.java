/*
 * A thread-safe set of handlers, answered the same way whatever the event or suffix.
 */
package com.dalvelia.event.util;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A provider of the handlers added to it, usable as an event's destination.
 */
public class EventHandlerProviderContainer implements IEventHandlerProvider<IEventHandler> {

	/**
	 * Its iterators are snapshots, so a handler added during delivery is not seen by that
	 * delivery.
	 */
	protected CopyOnWriteArrayList<IEventHandler> handlers = new CopyOnWriteArrayList<IEventHandler>();

	public void add(IEventHandler handler) {
		// Equal handlers are kept once; adding a second one has no effect.
		handlers.addIfAbsent(handler);
	}

	@Override
	public Iterator<IEventHandler> iterator() {
		return handlers.iterator();
	}

	@Override
	public Iterator<IEventHandler> iterator(IEvent event, String suffix) {
		return iterator();
	}
}
