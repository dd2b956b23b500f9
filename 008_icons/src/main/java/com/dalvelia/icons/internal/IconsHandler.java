/*
 * Answers accessIcons events by creating one IconsCache on first use and putting it in the result
 * under the IconsHandler key, which IconsAccess reads.
 */
package com.dalvelia.icons.internal;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.icons.IIconsCache;

public class IconsHandler implements IEventHandler {

	protected static final int accessIconsEvent = EventManager.getEventId("accessIcons");
	
	protected IIconsCache root;
	
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		// Events with other ids are ignored and leave the result untouched.
		if (event.getEventId()!=accessIconsEvent) {
			return;
		}
		
		// Later events reuse this same instance, so every caller shares one cache.
		if (root==null) {
	    	root=new IconsCache();
    	}

		result.put("IconsHandler", root);
	}

	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
	}

	protected IDiscardControl discard=EventManager.createDiscardControl();

	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}

}
