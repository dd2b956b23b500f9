package com.dalvelia.renderer.mem.bi;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The image containers of one session that no renderer uses now, kept for the next one of their
 * size. Each session's manager registers its own pool at mem.bipool, which answers accessBIPool.
 */
public class BIPool implements IEventHandler {

	/**
	 * Resolved once per class load; handleEvent compares the id, not the name.
	 */
	protected static final int accessBIPoolEvent = EventManager.getEventId("accessBIPool");

	/**
	 * Only released containers sit here; a container handed out by acquire is off the list until
	 * released again.
	 */
	protected final List<BIContainer> free = new ArrayList<BIContainer>();
	protected final IDiscardControl discard = EventManager.createDiscardControl();

	/** The pool of the manager's session. */
	public static BIPool getMemPool(EventManager man) {
		IEvent e = man.createEvent(accessBIPoolEvent);
		e.setDestination(null, "mem.bipool");
		return (BIPool) e.sendSync().get("BIPool");
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if (event.getEventId() == accessBIPoolEvent) result.put("BIPool", this);
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}

	/** A pooled container of the size, else a new one. */
	public synchronized BIContainer acquire(int width, int height) {
		// Linear scan; the first free container of exactly this width and height is taken, with no
		// nearest-size match.
		for (BIContainer c : free) {
			if (c.getWidth() == width && c.getHeight() == height) {
				// Removing inside the loop is fine only because the method returns right after.
				free.remove(c);
				return c;
			}
		}
		return new BIContainer(width, height);
	}

	public synchronized void release(BIContainer cont) {
		// A container already in the list is not added twice, so one container is never handed to
		// two callers.
		if (!free.contains(cont)) free.add(cont);
	}
}
