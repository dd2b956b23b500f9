/*
 * Event handler that reports once whether the volume finished loading. SECRenderer.setState
 * registers it on the volume's event path. A success or failure event sets the renderer state to
 * 2, records the outcome, wakes the thread in waitForCompletion, requests an update and
 * unregisters the handler.
 */
package com.dalvelia.renderer.sec.init;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.sec.SECRenderer;
import com.dalvelia.renderer.vol.IVolume;

import java.util.Collections;
import java.util.Iterator;

public class ReadyNotifyer implements IEventHandler, IEventHandlerProvider<ReadyNotifyer>, ILoadCompletedSync {
	
	protected final int eventSuccessVolume = EventManager.getEventId("successVolume");
	protected final int eventFailedVolume = EventManager.getEventId("failedVolume");
	

	/**
	 * Null until an outcome event arrives, then true for success or false for failure.
	 */
	protected Boolean ready = null;
	protected SECRenderer<?, ?, ?> ren;
	protected IVolume vol;

	public ReadyNotifyer(SECRenderer<?, ?, ?> ren, IVolume vol) {
		this.ren = ren;
		this.vol = vol;
	}
	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// The outcome is stored and the waiter woken before the update request, so
		// waitForCompletion can return without waiting for the repaint.
		if(event.getEventId()==eventSuccessVolume) {
			ren.changeState(2);
			synchronized(this) {
				ready = true;
				notify();
			}
			// The update request and unregistration run while holding the volume's lock.
			synchronized(vol) {
				ren.updateRequest();
				EventManager.getInstance().unregister(this);
			}
		}
		else if(event.getEventId()==eventFailedVolume) {
			ren.changeState(2);
			synchronized(this) {
				ready = false;
				notify();
			}
			synchronized(vol) {
				ren.updateRequest();
				EventManager.getInstance().unregister(this);
			}
		}
		
	}
	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {}
	@Override
	public IDiscardControl provideAccessControl() { return null; }
	
	
	/**
	 * Acts as its own provider: iterating yields only this handler, whatever the event or suffix.
	 */
	@Override
	public Iterator<ReadyNotifyer> iterator() {
		return Collections.singletonList(this).iterator();
	}
	@Override
	public Iterator<ReadyNotifyer> iterator(IEvent event, String suffix) {
		return iterator();
	}
	@Override
	public synchronized boolean waitForCompletion() {
		if(ready==null) {
			try {
				wait(300000);
			}
			catch(Throwable e) {}
		}
		// no outcome before the wait ended counts as not ready
		return Boolean.TRUE.equals(ready);
	}
	

}
