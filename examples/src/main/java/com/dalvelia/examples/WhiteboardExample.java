/*
 * Puts a whiteboard interaction handler on an empty view that has a trafo stack and sits behind a
 * display set 1 head. single toggles the whiteboard on, and the markup is read back through a
 * queryMarkups event. Two strokes, each named by the markup uid plus a suffix, are drawn with
 * start, progress and end. The markup's visual then reports its meta2d and paints onto a dark gray
 * 300x300 image, which is written as PNG. A second single toggles the whiteboard off and the
 * markup count is printed.
 */
package com.dalvelia.examples;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.markup.markups.IMarkup;
import com.dalvelia.markup.markups.IMarkupVisual;
import com.dalvelia.markup.collab.interaction.whiteboard.WhiteboardHandlerConstr;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafoFactory;
import com.dalvelia.renderer.tail.empty.EmptyRenderer;
import com.dalvelia.renderer.trafo.ITrafoStackProvider;
import com.dalvelia.renderer.trafo.TrafoFactory;
import com.dalvelia.renderer.trafo.TrafoGeometry;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The collaborative whiteboard on a view with a trafo stack: toggled on, two clients draw a stroke
 * each, the markup is painted onto a 300x300 image and written, then toggled off.
 * Usage: WhiteboardExample &lt;output PNG&gt;
 */
public class WhiteboardExample {

    /** an empty view that has a trafo stack */
    static class View extends EmptyRenderer implements ITrafoStackProvider {
        /**
         * A planar custom trafo stack from a patient space trafo and a local space trafo, with an
         * empty name array; the visual is created with it.
         */
        TrafoStack tStack = TrafoFactory.getInstance().createCustomTrafo(
                PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(null), new LocalSpaceTrafo(), new String[0], TrafoGeometry.Planar, null);

        @Override
        public TrafoStack getTrafoStack() {
            return tStack;
        }
    }

    @SuppressWarnings("unchecked")
    static List<IMarkup> markups(EventManager man) {
        // queryMarkups is sent synchronously to markup.handler with the scope ch.0.ds.1.markup as
        // payload, and the list comes back under markuphandler.
        IEvent query = man.createEvent(EventManager.getEventId("queryMarkups"));
        query.setPayload("ch.0.ds.1.markup");
        query.setDestination(null, "markup.handler");
        return (List<IMarkup>) query.sendSync().get("markuphandler");
    }

    public static void main(String[] args) throws Exception {
        EventManager man = EventManager.getInstance("whiteboard");
        Map<String, Object> params = Host.params(1, null);
        IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
        View view = new View();
        Host.link(head, view);

        IInteractionHandler handler = new WhiteboardHandlerConstr().createInteractionHandler(view);
        handler.single(new JSONObject());
        // The first single must have created a markup in this scope, or get(0) on the empty list
        // throws.
        IMarkup wb = markups(man).get(0);
        System.out.println("toggled on: markup " + wb.getUid() + " in " + wb.getScope());

        // Stroke ids are the markup uid with _1 and _2, so each start, progress and end sequence
        // belongs to one stroke.
        String first = wb.getUid() + "_1", second = wb.getUid() + "_2";
        // Each stroke starts, moves through two points and ends before the next starts; all
        // coordinates lie inside the 300x300 image.
        handler.start(20, 30, first);
        handler.progress(150, 120, first);
        handler.progress(280, 60, first);
        handler.end(first);
        handler.start(40, 270, second);
        handler.progress(160, 180, second);
        handler.progress(260, 280, second);
        handler.end(second);

        IMarkupVisual visual = wb.createVisual(view, view.tStack);
        JSONObject meta = new JSONObject();
        // meta2d fills meta, which is then handed to paint2d.
        visual.meta2d(meta);
        System.out.println("meta2d: " + meta);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D gc = img.createGraphics();
        // The background is filled first so the strokes are painted over dark gray.
        gc.setColor(Color.darkGray);
        gc.fillRect(0, 0, 300, 300);
        visual.paint2d(gc, meta, null, params, 0, 0);
        ImageIO.write(img, "png", new File(args[0]));
        System.out.println("wrote " + args[0]);

        handler.single(new JSONObject());
        System.out.println("toggled off: " + markups(man).size() + " markups");
        head.finish();
    }
}
