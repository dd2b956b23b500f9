/*
 * Appends the payload of every customerHP event to one list shared by all sessions and ignores
 * every other event id; HPAccess reads the list when it matches protocols to studies.
 */
package com.dalvelia.hp;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che2.data.DicomObject;

/**
 * Stores the hanging protocols sent with customerHP, registered at ch.*.hp.handler; all sessions
 * share them.
 */
public class HangingProtocolHandler implements IEventHandler {

	protected static final int eventCustomerHP = EventManager.getEventId("customerHP");

	/**
	 * Static, so the handler instance of each session appends to the same list; a copy-on-write
	 * list lets readers iterate a snapshot while appends go on, and a protocol sent twice is
	 * stored twice.
	 */
	protected static final List<DicomObject> stored = new CopyOnWriteArrayList<DicomObject>();

	protected final IDiscardControl discard = EventManager.createDiscardControl();

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if (event.getEventId() == eventCustomerHP) stored.add(event.<DicomObject>getPayload());
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}
}
