/*
 * Fetches the shared icon cache through a synchronous accessIcons event rather than by
 * constructing it directly.
 */
package com.dalvelia.icons;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

public class IconsAccess {

	protected static final int accessIconsEvent = EventManager
			.getEventId("accessIcons");

	public static IIconsCache getIcons() {
		IEvent triggerInit = EventManager.getInstance().createEvent(
				accessIconsEvent);
		triggerInit.setDestination(null, "icons.handler");
		
		// The cast relies on the handler having stored an IIconsCache under the IconsHandler
		// result key.
		IIconsCache root = (IIconsCache) triggerInit.sendSync().get("IconsHandler");
    	
		return root;
	}

}
