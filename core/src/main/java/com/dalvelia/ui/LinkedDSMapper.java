package com.dalvelia.ui;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.Collections;
import java.util.Iterator;

/**
 * Forwards the listed events that reach it (where a widget registers it) to the renderers of
 * display sets, at &lt;prefix&gt;&lt;display set&gt;&lt;suffix&gt;, the prefix being ch.&lt;chan&gt;.ds. unless given.
 */
public class LinkedDSMapper implements IEventHandlerProvider<IEventHandler>, IEventHandler {

	/**
	 * dsNrs are the target display sets; eventIds are the only events forwarded.
	 */
	protected final int[] dsNrs, eventIds;
	protected final String prefix, suffix;

	protected LinkedDSMapper(int[] dsNrs, int[] eventIds, String prefix, String suffix) {
		this.dsNrs = dsNrs;
		this.eventIds = eventIds;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/** A mapper of the events to the linked display sets, its own display set when none are given. */
	public static LinkedDSMapper createMapper(int dsNr, int[] linkedDsNrs, int[] eventIds, String prefix, String suffix, String chan) {
		// Without a given prefix, chan 0 and display set 3 give the path ch.0.ds.3 followed by the
		// suffix.
		return new LinkedDSMapper(linkedDsNrs != null ? linkedDsNrs : new int[] { dsNr }, eventIds, prefix != null ? prefix : "ch." + chan + ".ds.", suffix);
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		for (int id : eventIds) {
			if (id == event.getEventId()) {
				for (int ds : dsNrs) {
					// A fresh event for each display set, carrying the same payload and discard
					// info.
					IEvent e = EventManager.getInstance().createEvent(id);
					e.setPayload(event.getPayload());
					e.setDiscardInfo(event.getDiscardInfo());
					e.setDestination(null, prefix + ds + suffix);
					// Synchronous, so the targets are served in dsNrs order before this returns;
					// their results are dropped.
					e.sendSync();
				}
			}
		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return null;
	}

	@Override
	public Iterator<IEventHandler> iterator() {
		// The mapper is its own only handler, whatever the event or suffix.
		return Collections.<IEventHandler>singletonList(this).iterator();
	}

	@Override
	public Iterator<IEventHandler> iterator(IEvent event, String suffix) {
		return iterator();
	}
}
