/*
 * Handles accessSR events whose payload is "text/html". It asks the same channel's data handler
 * for its data root with a synchronous accessDataRoot event, takes the first selected instance of
 * modality SR, and puts that report under "srhandler" as UTF-8 bytes of a full XHTML document from
 * SRCreator. Other events, other payloads, or a selection with no SR leave the result empty.
 */
package com.dalvelia.sr.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.sr.formatter.SRCreator;
import com.dalvelia.utils.string.ChS;

import org.dcm4che2.data.Tag;

/**
 * Answers accessSR (payload: content type) at ch.*.sr.handler with the channel's selected report
 * under "srhandler": text/html as an XHTML document; nothing for other types.
 */
public class SRHandler implements IEventHandler {

	protected static final int eventAccessSR = EventManager.getEventId("accessSR");
	protected static final int eventAccessDataRoot = EventManager.getEventId("accessDataRoot");

	protected final IDiscardControl discard = EventManager.createDiscardControl();

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		if (event.getEventId() != eventAccessSR || !"text/html".equals(event.getPayload())) return;
		IEvent access = EventManager.getInstance().createEvent(eventAccessDataRoot);
		// The channel is the second dot-separated part of the event path: "ch.3.sr.handler" asks
		// "ch.3.data.handler".
		access.setDestination(null, "ch." + event.getPath().split("\\.")[1] + ".data.handler");
		IRoot root = (IRoot) access.sendSync().get("root");
		for (IInstance inst : root.getSelection()) {
			if ("SR".equals(inst.getDicomObject().getString(Tag.Modality))) {
				// PDF mode gives the full document with the stylesheet inlined; only the first SR
				// in the selection is rendered.
				result.put("srhandler", new SRCreator(inst.getDicomObject(), SRCreator.ContentType.PDF).convert().getBytes(ChS.UTF8));
				return;
			}
		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}
}
