/*
 * Neuro tile that reacts to a single event: on ui.signal it stores the event payload, as JSON
 * text, in the descriptor under the key neuro. All other events are ignored.
 */
package com.dalvelia.ui.gwtk.neuro;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.ui.WidgetDescr;

import org.json.JSONObject;

public class GwtkNeuroSignalTileWidget extends GwtkNeuroTileWidget {
    protected final static int eventSignalUi = EventManager.getEventId("ui.signal");
    
    public GwtkNeuroSignalTileWidget(WidgetDescr descr) {
        super(descr);
    }
    
    public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
        int eventId= event.getEventId();
        if (eventId == eventSignalUi) {
            // The payload must be a JSONObject, because any other type fails this cast.
            descr.put("neuro", ((JSONObject)event.getPayload()).toString());
        }
    }
    
}
