/*
 * Requests arrive by event: loadLightweight fills the channel's root, loadData fetches pixels for
 * all of its instances, and accessDataRoot hands it out. The root is created on the first event of
 * any kind for a channel. The protocol handlers are loaded once, on first use, and shared by all
 * instances.
 */
package com.dalvelia.data.internal;

import com.dalvelia.data.DataLoadingException;
import com.dalvelia.data.IDataHandler;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.osgi.OSGIFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of a session's channels, registered at ch.*.data.handler: one root per channel, read
 * from the destination. loadLightweight and loadData (payload: the load command) go to the data
 * handler of the command's protocol; accessDataRoot answers the root under "root".
 */
public class ChannelDataHandler implements IEventHandler {

	protected static final int eventLoadLight = EventManager.getEventId("loadLightweight");
	protected static final int eventLoadData = EventManager.getEventId("loadData");
	protected static final int eventAccessDataRoot = EventManager.getEventId("accessDataRoot");

	/**
	 * Protocol to handler, filled on first use and shared by every instance. The synchronized
	 * static method guards its creation.
	 */
	protected static Map<String, IDataHandler> dataHandlers;

	/**
	 * Channel to root, guarded by synchronizing on the map itself.
	 */
	protected final Map<String, IRoot> roots = new HashMap<String, IRoot>();
	protected final IDiscardControl discard = EventManager.createDiscardControl();

	protected static synchronized IDataHandler dataHandler(String command) {
		if (dataHandlers == null) {
			dataHandlers = OSGIFactory.createExecutables(IDataHandler.ExtPt, "protocol");
		}
		// The key is the text before the first ':', so "file:x" selects "file". A command with no
		// ':' looks up an empty name.
		IDataHandler handler = dataHandlers.get(command.substring(0, Math.max(command.indexOf(':'), 0)));
		if (handler == null) {
			// The failure is thrown out of handleEvent to the sender, with no code.
			throw new DataLoadingException(null, "Unknown protocol", "No data handler is registered for: " + command, null);
		}
		return handler;
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// The channel is the second segment of the event path: ch.4.data.handler gives "4".
		String chan = event.getPath().split("\\.")[1];
		IRoot root;
		synchronized (roots) {
			root = roots.get(chan);
			// Created on first use, so accessDataRoot on a new channel answers an empty root.
			if (root == null) {
				roots.put(chan, root = new Root());
			}
		}
		if (event.getEventId() == eventLoadLight) {
			String command = event.getPayload();
			dataHandler(command).handleLoadRequest(Collections.singletonList(command), root, null, null, chan, null, null);
		} else if (event.getEventId() == eventLoadData) {
			String command = event.getPayload();
			// The command only picks the handler. Pixels are requested for every instance already
			// in the channel's root.
			dataHandler(command).handleLoadPixels(EventManager.getInstance(), root.getAllInstances(), null);
		} else if (event.getEventId() == eventAccessDataRoot) {
			result.put("root", root);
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
