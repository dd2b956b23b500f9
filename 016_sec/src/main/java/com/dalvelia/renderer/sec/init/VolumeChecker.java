/*
 * One-shot relay that SECRenderer registers on the volume's event path while the volume loads. On
 * the volume success event it calls notifyVolumeReady, which unregisters this checker and lets
 * rendering proceed; other events are ignored.
 */
package com.dalvelia.renderer.sec.init;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.sec.SECRenderer;

public class VolumeChecker implements IEventHandler {
	
	protected final static int eventSuccessVolume = EventManager.getEventId("successVolume");
	
	protected SECRenderer<?, ?, ?> ren;
	
	public VolumeChecker(SECRenderer<?, ?, ?> ren) {
		this.ren = ren;
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if(event.getEventId()==eventSuccessVolume) {
			ren.notifyVolumeReady();
		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {}

	@Override
	public IDiscardControl provideAccessControl() { return null; }

}
