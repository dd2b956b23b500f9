/*
 * Checks ProgressRenderer placed between a GWTK head and a recording tail. While an announced
 * progress info is active, painting yields a progress overlay and the tail is not painted. Once
 * the stage receives updateRequest, the overlay disappears and paints reach the tail. The second
 * test checks that view-action events sent to the display set stop at the stage, while
 * rendererDirty passes through.
 */
package com.dalvelia.renderer.mid.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalvelia.common.progress.IProgressInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.empty.EmptyRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class ProgressRendererTest {

	/**
	 * Keeps what reaches it: each event's payload as a string and the number of paints.
	 */
	static class Tail extends EmptyRenderer {
		List<String> events = new ArrayList<String>();
		int painted;

		@Override
		public void handleEvent(IEvent e, IUndoInfo undo, IResultInfo result) {
			events.add(e.<String>getPayload());
		}

		@Override
		public void paint(RenderingContent rc) {
			painted++;
		}
	}

	/**
	 * Per-test event manager named "progress"; events built here are delivered synchronously by
	 * path.
	 */
	EventManager man = EventManager.getInstance("progress");
	Tail tail = new Tail();

	/** head -> progress -> tail, as the host links them */
	IUpstream chain(ProgressRenderer[] progress) {
		// The one-element array hands the progress stage back to the test while the head is
		// returned.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", new BasicDicomObject());
		((BasicDicomObject) params.get("ds")).putInt(Tag.DisplaySetNumber, VR.US, 1);
		params.put("chan", "5");
		IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		progress[0] = (ProgressRenderer) new ProgressRendererJSONConstr().createRenderer(head, params);
		// Links are set in both directions, child then parent, for each pair.
		progress[0].add(tail);
		tail.set(progress[0]);
		head.add(progress[0]);
		progress[0].set(head);
		head.setSize(32, 32, new JSONObject());
		return head;
	}

	void send(String name, Object payload, String path) {
		IEvent e = man.createEvent(EventManager.getEventId(name));
		e.setPayload(payload);
		e.setDestination(null, path);
		e.sendSync();
	}

	@Test
	public void overlayUntilTheTailAsksForAnUpdateThenSplicedOut() {
		ProgressRenderer[] progress = new ProgressRenderer[1];
		IUpstream head = chain(progress);
		// Addressed to "progr." plus the head's renderer id; the info reports 25% and "loading".
		send("announceProgessInfo", new IProgressInfo() {
			@Override
			public void registerObserver(IEventHandler h) { }
			@Override
			public void activate() { }
			@Override
			public void deactivate() { }
			@Override
			public double getFraction() { return 0.25; }
			@Override
			public String getMessage() { return "loading"; }
		}, "progr." + head.getRendererId());
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		JSONObject ovl = rc.json.getJSONArray("ovls").getJSONObject(0);
		assertEquals("progress", ovl.getString("type"));
		assertEquals(0.25, ovl.getDouble("frac"), 0);
		assertEquals("loading", ovl.getString("msg"));
		// The overlay replaced the paint, so the tail has not been painted.
		assertEquals(0, tail.painted);

		// After this the stage no longer draws the overlay and passes paints on.
		progress[0].updateRequest();
		rc = new RenderingContent(true, true);
		head.paint(rc);
		assertFalse(rc.json.has("ovls"));
		assertEquals(1, tail.painted);
		// Releases the chain so later tests start clean.
		head.finish();
	}

	@Test
	public void filteredViewActionsStopAtTheStage() {
		ProgressRenderer[] progress = new ProgressRenderer[1];
		IUpstream head = chain(progress);
		send("action.img.zoom.mousectr", "zoom", "ch.5.ds.1.front");
		send("action.windowlevel", "window", "ch.5.ds.1.front");
		send("rendererDirty", "dirty", "ch.5.ds.1.front");
		// Only the rendererDirty payload reached the tail; zoom and window-level stopped at the
		// stage.
		assertEquals(List.of("dirty"), tail.events);
		head.finish();
	}
}
