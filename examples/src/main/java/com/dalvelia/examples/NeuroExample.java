/*
 * Wires three neuro tile widgets and a marker widget for channel 0 to head renderers of their own.
 * It then sends events through the "neuro" event manager and prints what reaches the tiles and
 * renderers, before and after every widget is finished. renderer builds each head with a tail that
 * prints every event it handles, descr builds the widget description, and send logs each event
 * before handing it on. The order in main matters: the marker is started before rendererDirty is
 * sent, and the second pair of events goes out only after finish.
 */
package com.dalvelia.examples;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.empty.EmptyRenderer;
import com.dalvelia.ui.IWidget;
import com.dalvelia.ui.IWidgetConstr;
import com.dalvelia.ui.WidgetDescr;
import com.dalvelia.ui.gwtk.neuro.GwtkEXNeuroMarkerWidgetConstr;
import com.dalvelia.ui.gwtk.neuro.GwtkNeuroSignalTileWidgetConstr;
import com.dalvelia.ui.gwtk.neuro.GwtkNeuroTherapyTileWidgetConstr;
import com.dalvelia.ui.gwtk.neuro.GwtkNeuroTrendTileWidgetConstr;
import com.dalvelia.ui.navi.NavigationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The neuro tiles and the marker widget of channel 0, display set 1: a signal reaches the signal
 * tile; rendererDirty on the widget's UI path reaches the display set's renderer; after finish
 * nothing reaches them.
 */
public class NeuroExample {

    static EventManager man = EventManager.getInstance("neuro");
    /** the view's renderer factory, which numbers its renderers */
    static GwtkHeadRendererImgConstr heads = new GwtkHeadRendererImgConstr();

    /** a head renderer of the display set whose tail tells what reaches it */
    static IUpstream renderer(int dsNr) {
        Map<String, Object> params = Host.params(dsNr, null);
        IUpstream head = (IUpstream) heads.createRenderer(null, params);
        // Overriding handleEvent prints every event this tail receives with its payload, so the
        // output shows which sends reached this display set.
        EmptyRenderer tail = new EmptyRenderer() {
            @Override
            public void handleEvent(IEvent e, IUndoInfo undo, IResultInfo result) {
                System.out.println("  the renderer of display set " + dsNr + " got: " + e.getPayload());
            }
        };
        // Only the head is returned; the tail is reached through this link.
        Host.link(head, tail);
        return head;
    }

    static WidgetDescr descr(IUpstream renderer, NavigationHandler navi) {
        WidgetDescr descr = new WidgetDescr();
        descr.put("chan", "0");
        descr.put("dsNr", 1);
        descr.put("naviHan", navi);
        // A null renderer leaves the key absent rather than mapping it to null, as for the trend
        // and therapy tiles.
        if (renderer != null) descr.put("renderer", renderer);
        return descr;
    }

    static void send(String name, Object payload, String path) {
        System.out.println(name + " to " + path);
        Host.send(man, name, payload, path);
    }

    public static void main(String[] args) {
        NavigationHandler navi = new NavigationHandler();
        // The marker widget gets display set 1's renderer, while the signal tile gets its own
        // renderer of display set 2, so the printed set number tells the two apart.
        IUpstream renderer = renderer(1);
        WidgetDescr signalDescr = descr(renderer(2), navi);
        List<IWidget> widgets = new ArrayList<IWidget>();
        IWidgetConstr[] constrs = { new GwtkNeuroSignalTileWidgetConstr(), new GwtkNeuroTrendTileWidgetConstr(), new GwtkNeuroTherapyTileWidgetConstr() };
        widgets.add(constrs[0].createWidget(signalDescr));
        widgets.add(constrs[1].createWidget(descr(null, navi)));
        widgets.add(constrs[2].createWidget(descr(null, navi)));
        IWidget marker = new GwtkEXNeuroMarkerWidgetConstr().createWidget(descr(renderer, navi));
        widgets.add(marker);
        // descr never puts renId, so any value printed here was put into the description when the
        // signal tile was created.
        System.out.println("signal tile shows renderer " + signalDescr.get("renId"));

        send("ui.signal", new JSONObject().put("channel", "Fp1").put("uV", 42), "ch.0.neuro.ui");
        // neuro is not set by descr either, so what prints reflects how the signal tile handled
        // the signal.
        System.out.println("  neuro: " + signalDescr.get("neuro"));
        // The marker is started before rendererDirty goes out on its UI path, and navigation
        // activity is printed right after start.
        marker.start();
        System.out.println("marker widget started, navigation active: " + navi.isActive());
        send("rendererDirty", "dirty", "ch.0.ui.ds.1.front");

        // Every widget, the marker included, is finished before the repeated events, so the second
        // signal and rendererDirty show what still arrives after finish.
        for (IWidget w : widgets) {
            w.finish();
        }
        System.out.println("all finished, navigation active: " + navi.isActive());
        send("ui.signal", new JSONObject().put("channel", "Fp2"), "ch.0.neuro.ui");
        System.out.println("  neuro: " + signalDescr.get("neuro"));
        send("rendererDirty", "dirty again", "ch.0.ui.ds.1.front");
        // The display set 1 renderer is finished last, after its final event.
        renderer.finish();
    }
}
