package com.dalvelia.ui.sc;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class IbxTileWidget {

	/**
	 * Resolved once, when the class loads.
	 */
	protected static final int eventSecondaryCapture = EventManager.getEventId("secondaryCapture");

	/** The capture the renderer answers to secondaryCapture with the parameters; null without a renderer. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> screenCapture(IRenderer ren, Map<String, Object> params) {
		if (ren == null) return null;
		IEvent e = EventManager.getInstance().createEvent(eventSecondaryCapture);
		e.setPayload(params);
		// The renderer's front path is where it answers secondaryCapture.
		e.setDestination(null, ren.getRendererId() + ".front");
		// Null when the renderer puts no sc result.
		return (Map<String, Object>) e.sendSync().get("sc");
	}

	/** The width and height of the renderer's view; null without one. */
	public static int[] determineSize(IRenderer ren) {
		// Only upstream renderers know their size; any other gives null.
		return ren instanceof IUpstream ? new int[] { ((IUpstream) ren).getWidth(), ((IUpstream) ren).getHeight() } : null;
	}
}
