package com.dalvelia.renderer;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import org.json.JSONObject;

public class Warning {

	/**
	 * Looked up once when the class loads; every warning uses the same id.
	 */
	protected static final int eventShowWarning = EventManager.getEventId("showWarning");

	/** Tells the channel's user interface of a problem of a display set, and standard error too. */
	public static void showWarning(String chan, int dsNr, String id, String message, JSONObject details) {
		System.err.println("Warning " + id + " (channel " + chan + ", display set " + dsNr + "): " + message);
		IEvent e = EventManager.getInstance().createEvent(eventShowWarning);
		// A null details leaves the key out of the payload.
		e.setPayload(new JSONObject().put("dsNr", dsNr).put("id", id).put("msg", message).put("details", details));
		// Only the channel's user interface gets it, e.g. ch.a.ui for channel a.
		e.setDestination(null, "ch." + chan + ".ui");
		// Returns without waiting for delivery.
		e.sendAsync();
	}
}
