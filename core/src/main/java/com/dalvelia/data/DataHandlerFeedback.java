/*
 * Sends the lwResult event to the channel's user interface without waiting, once a load is done.
 */
package com.dalvelia.data;

import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import org.json.JSONObject;

public class DataHandlerFeedback {

	protected static final int eventLWResult = EventManager.getEventId("lwResult");

	/** Tells the channel's user interface that a load is done, with its warning. */
	public static void sendLWResult(EventManager man, IRoot root, String backgroundImage, String hpHandlerDirective, String chan, String warning) {
		IEvent e = man.createEvent(eventLWResult);
		e.setPayload(new JSONObject().put("studies", root.getStudies().size()).put("warning", warning)
				.put("background", backgroundImage).put("hp", hpHandlerDirective));
		// The payload holds the number of studies in the root with the warning, background and hp
		// directive as given. It goes to ch.<chan>.ui.
		e.setDestination(null, "ch." + chan + ".ui");
		e.sendAsync();
	}
}
