package com.dalvelia.data.util;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import org.json.JSONObject;

public class ProgressUtils {

	/**
	 * Looked up once when the class loads.
	 */
	protected static final int eventProgressLW = EventManager.getEventId("progressLW");

	/** Announces how far a load is: current of total instances, to "info". */
	public static void progressLW(EventManager man, double current, int total, boolean lightweight) {
		IEvent e = man.createEvent(eventProgressLW);
		// current is a double, so progress can be fractional, such as 2.5 of 10.
		e.setPayload(new JSONObject().put("curr", current).put("total", total).put("lw", lightweight));
		// A null sender with the destination "info".
		e.setDestination(null, "info");
		e.sendAsync();
	}
}
