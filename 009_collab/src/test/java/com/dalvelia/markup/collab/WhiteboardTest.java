/*
 * Tests the collaborative whiteboard. A handler for a display set toggles a whiteboard markup on
 * and off with single, and its start, progress and end calls, keyed by a per-client id, draw
 * strokes into the markup. A stub View supplies a planar trafo stack whose patient-to-local scale
 * is set to 2, so display coordinates come back halved in patient space. Markups are read back
 * with a synchronous queryMarkups event for a display set on channel 0. Each call to handler wires
 * the shared view under a fresh head renderer.
 */
package com.dalvelia.markup.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.markup.collab.interaction.whiteboard.WhiteboardHandler;
import com.dalvelia.markup.collab.interaction.whiteboard.WhiteboardHandlerConstr;
import com.dalvelia.markup.collab.markup.whiteboard.Whiteboard;
import com.dalvelia.markup.collab.markup.whiteboard.WhiteboardMarkup;
import com.dalvelia.markup.markups.IMarkup;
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
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class WhiteboardTest {

	/**
	 * An empty tail renderer that also supplies the trafo stack that the handler and the painted
	 * visual read.
	 */
	static class View extends EmptyRenderer implements ITrafoStackProvider {
		TrafoStack tStack = TrafoFactory.getInstance().createCustomTrafo(
				PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(null), new LocalSpaceTrafo(), new String[0], TrafoGeometry.Planar, null);

		@Override
		public TrafoStack getTrafoStack() {
			return tStack;
		}
	}

	EventManager man = EventManager.getInstance("wb");
	View view = new View();

	/** the whiteboard handler of display set dsNr of channel 0; patient space is half the display's scale */
	IInteractionHandler handler(int dsNr) {
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, dsNr);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("chan", "0");
		IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		head.add(view);
		view.set(head);
		// Scale 2 maps display point (20, 30) to patient point (10, 15), which is what the first
		// stroke expects.
		view.tStack.getPatientToLocal().setScale(2);
		return new WhiteboardHandlerConstr().createInteractionHandler(view);
	}

	@SuppressWarnings("unchecked")
	List<IMarkup> markups(int dsNr) {
		IEvent query = man.createEvent(EventManager.getEventId("queryMarkups"));
		query.setPayload("ch.0.ds." + dsNr + ".markup");
		query.setDestination(null, "markup.handler");
		// The markup list comes back under the key "markuphandler".
		return (List<IMarkup>) query.sendSync().get("markuphandler");
	}

	/**
	 * Advances past index drawing groups and returns the points of the first drawing in the group
	 * it reaches.
	 */
	static List<Point3d> stroke(WhiteboardMarkup wb, int index) {
		Iterator<Whiteboard.Drawings> itr = wb.getContent().getDrawings();
		Whiteboard.Drawings d = itr.next();
		for (int i = 0; i < index; i++) d = itr.next();
		return d.drawings.get(0).pts;
	}

	@Test
	public void toggleDrawAndPaintTwoClients() {
		IInteractionHandler h = handler(1);
		// The first single creates the whiteboard markup on display set 1, and the single at the
		// end removes it again.
		h.single(new JSONObject());
		WhiteboardMarkup wb = (WhiteboardMarkup) markups(1).get(0);
		// A client id is the markup UID plus "_" and a number; the two ids draw two strokes whose
		// calls interleave.
		String first = wb.getUid() + "_4", second = wb.getUid() + "_9";
		h.start(20, 30, first);
		h.start(40, 270, second);
		h.progress(280, 60, first);
		h.progress(260, 280, second);
		h.end(first);
		h.end(second);
		// The first client's stroke from (20,30) to (280,60) halves to (10,15)–(140,30); the
		// second's from (40,270) to (260,280) halves to (20,135)–(130,140).
		assertEquals(List.of(new Point3d(10, 15, 0), new Point3d(140, 30, 0)), stroke(wb, 0));
		assertEquals(List.of(new Point3d(20, 135, 0), new Point3d(130, 140, 0)), stroke(wb, 1));

		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		wb.createVisual(view, view.tStack).paint2d(img.createGraphics(), new JSONObject(), null, null, 0, 0);
		// At x 150 each stroke is halfway: the first at y (30+60)/2 = 45 in red, the second at
		// (270+280)/2 = 275 in green.
		assertEquals(Color.red.getRGB(), img.getRGB(150, 45));
		assertEquals(Color.green.getRGB(), img.getRGB(150, 275));

		h.single(new JSONObject());
		assertTrue(markups(1).isEmpty());
	}

	@Test
	public void handlerNotRepresentingItsDisplaySetDoesNothing() {
		handler(2);
		// This handler is built directly for display set 2 with false as its third argument, and
		// its single must add no markup.
		new WhiteboardHandler(2, view.tStack, false, "0").single(new JSONObject());
		assertTrue(markups(2).isEmpty());
	}

	@Test
	public void endWithoutPointsIsIgnoredAndTheEleventhClientRepeatsTheFirstColour() {
		Whiteboard wb = new Whiteboard();
		// Ending a client that never added a point creates no drawing.
		wb.endDrawing(5);
		assertFalse(wb.getDrawings().hasNext());
		// One point from each of eleven clients; the first and the last drawing must both be red,
		// so colours are expected to repeat after ten clients.
		for (int client = 0; client < 11; client++) {
			wb.addPoint(client, new Point3d());
		}
		Iterator<Whiteboard.Drawings> itr = wb.getDrawings();
		Whiteboard.Drawings first = itr.next(), last = first;
		while (itr.hasNext()) last = itr.next();
		assertSame(Color.red, first.col);
		assertSame(Color.red, last.col);
	}
}
