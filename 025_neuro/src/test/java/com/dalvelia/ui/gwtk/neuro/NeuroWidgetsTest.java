/*
 * Tests the neuro widgets against the events they send and receive on the "neuro" event manager.
 * record registers a handler at a path that stores "path payload" in received, and send delivers
 * an event synchronously to a path. The signal tile keeps the last ui.signal payload in its
 * descriptor. The marker widget forwards rendererDirty from the channel's ui paths to the display
 * set's front and back. A tile given a renderer stores that renderer's id and finishes it.
 */
package com.dalvelia.ui.gwtk.neuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.empty.EmptyRenderer;
import com.dalvelia.ui.IWidget;
import com.dalvelia.ui.WidgetDescr;
import com.dalvelia.ui.navi.NavigationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.json.JSONObject;
import org.junit.Test;

public class NeuroWidgetsTest {

    /**
     * JUnit makes a new test object for each test, so received starts empty in every test.
     */
    EventManager man = EventManager.getInstance("neuro");
    List<String> received = new ArrayList<String>();

    void record(String path) {
        man.register(EventManager.createEventHandlerProvider(new IEventHandler() {
            @Override
            public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
                received.add(path + " " + event.getPayload());
            }

            @Override
            public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
            }

            @Override
            public IDiscardControl provideAccessControl() {
                return null;
            }
        }), path);
    }

    void send(String name, Object payload, String path) {
        IEvent e = man.createEvent(EventManager.getEventId(name));
        e.setPayload(payload);
        e.setDestination(null, path);
        e.sendSync();
    }

    /**
     * Each descriptor carries its channel, display set 1 and a new navigation handler, which the
     * marker test checks is active.
     */
    static WidgetDescr descr(String chan) {
        WidgetDescr descr = new WidgetDescr();
        descr.put("chan", chan);
        descr.put("dsNr", 1);
        descr.put("naviHan", new NavigationHandler());
        return descr;
    }

    @Test
    public void signalTileKeepsTheLastPayloadUntilFinished() {
        WidgetDescr descr = descr("1");
        IWidget tile = new GwtkNeuroSignalTileWidgetConstr().createWidget(descr);
        send("ui.signal", new JSONObject().put("v", 1), "ch.1.neuro.ui");
        send("ui.signal", new JSONObject().put("v", 2), "ch.1.neuro.ui");
        // The descriptor's "neuro" entry holds the second payload as JSON text, so each signal
        // replaces the one before it.
        assertEquals("{\"v\":2}", descr.get("neuro"));
        // without a renderer the tile finishes cleanly and hears no more
        tile.finish();
        send("ui.signal", new JSONObject().put("v", 3), "ch.1.neuro.ui");
        // After finish the third signal does not reach the descriptor.
        assertEquals("{\"v\":2}", descr.get("neuro"));
    }

    @Test
    public void markerWidgetForwardsRendererDirtyFrontAndBackUntilFinished() {
        record("ch.2.ds.1.front");
        record("ch.2.ds.1.back");
        WidgetDescr descr = descr("2");
        IWidget marker = new GwtkEXNeuroMarkerWidgetConstr().createWidget(descr);
        marker.start();
        marker.start();
        // Starting the marker activates the navigation handler taken from the descriptor.
        assertTrue(((NavigationHandler) descr.get("naviHan")).isActive());
        send("rendererDirty", "a", "ch.2.ui.ds.1.front");
        send("rendererDirty", "b", "ch.2.ui.ds.1.back");
        // contextMenu is not forwarded, so only the two rendererDirty payloads reach the recorded
        // handlers.
        send("contextMenu", "c", "ch.2.ui.ds.1.front");
        // started twice, forwarded once
        assertEquals(List.of("ch.2.ds.1.front a", "ch.2.ds.1.back b"), received);
        marker.finish();
        send("rendererDirty", "d", "ch.2.ui.ds.1.front");
        // After finish, rendererDirty is no longer forwarded.
        assertEquals(2, received.size());
    }

    @Test
    public void tileWithARendererRecordsItAndFinishesIt() {
        boolean[] finished = new boolean[1];
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ds", new BasicDicomObject());
        params.put("chan", "3");
        IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
        // The tail only records that it was finished, which shows that finishing the tile reaches
        // the renderer chain.
        EmptyRenderer tail = new EmptyRenderer() {
            @Override
            public void finish() {
                finished[0] = true;
            }
        };
        head.add(tail);
        tail.set(head);
        WidgetDescr descr = descr("3");
        descr.put("renderer", head);
        IWidget tile = new GwtkNeuroTrendTileWidgetConstr().createWidget(descr);
        // The widget copies the head's renderer id into the descriptor under "renId".
        assertEquals(head.getRendererId(), descr.get("renId"));
        tile.finish();
        assertTrue(finished[0]);
    }
}
