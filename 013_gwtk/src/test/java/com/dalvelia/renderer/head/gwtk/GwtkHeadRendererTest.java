/*
 * Tests the GWTK head renderer. Its quality mode decides between PNG output and a draft JPEG, its
 * binary variant republishes the tail's bytes, quality names resolve loosely, and a resize returns
 * the image container to the pool. Each head is built for display set 3 on channel 9 over an
 * EmptyRenderer tail and sized 40 by 30 before it paints; a paint yields the data URI left in the
 * RenderingContent.
 */
package com.dalvelia.renderer.head.gwtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.mem.bi.BIContainer;
import com.dalvelia.renderer.tail.empty.EmptyRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class GwtkHeadRendererTest {

	static GwtkHeadRenderer head(GwtkHeadRendererConstr constr, String quality, EmptyRenderer tail) {
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("chan", "9");
		params.put("quality", quality);
		GwtkHeadRenderer head = (GwtkHeadRenderer) constr.createRenderer(null, params);
		head.add(tail);
		tail.set(head);
		// The size must be set before painting, and 40 by 30 is also the size later requested from
		// the pool.
		head.setSize(40, 30, new JSONObject());
		return head;
	}

	static String paint(GwtkHeadRenderer head) {
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		return rc.jsonImg;
	}

	static BufferedImage image(String dataUri) throws Exception {
		// Decodes whatever follows the first comma, so PNG and JPEG data URIs both work.
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1))));
	}

	@Test
	public void finalQualityDraftsJpegUntilAnInteractionEnds() throws Exception {
		EventManager man = EventManager.getInstance("head");
		GwtkHeadRenderer head = head(new GwtkHeadRendererImgConstr(), "Final", new EmptyRenderer());
		// Under Final the first paint is a full-quality PNG and the next one a JPEG draft.
		assertTrue(paint(head).startsWith("data:image/png;base64,"));
		String draft = paint(head);
		assertTrue(draft.startsWith("data:image/jpeg;base64,"));
		// the orange draft mark below the middle
		int rgb = image(draft).getRGB(20 + 2, 30 - 18);
		assertTrue((rgb >> 16 & 0xff) > 200 && (rgb & 0xff) < 100);

		// An End event sent to ch.9.ds.3.front ends the interaction, so the next paint is PNG
		// again and the one after it a draft.
		IEvent end = man.createEvent(EventManager.getEventId("action.img.zoom.mousectr"));
		end.setDiscardInfo(EventDiscardInfo.End);
		end.setDestination(null, "ch.9.ds.3.front");
		end.sendSync();
		assertTrue(paint(head).startsWith("data:image/png;base64,"));
		assertTrue(paint(head).startsWith("data:image/jpeg;base64,"));
		head.finish();
	}

	@Test
	public void binaryHeadPublishesTheDownstreamBinaryAndReusesTheLast() {
		EmptyRenderer tail = new EmptyRenderer() {
			int painted;

			@Override
			public void paint(RenderingContent rc) {
				// Only the first paint sets binary; later paints leave it unset.
				if (painted++ == 0) rc.binary = new byte[] { 1, 2, 3 };
			}
		};
		GwtkHeadRenderer head = head(new GwtkHeadRendererBinConstr(), "never", tail);
		String first = paint(head);
		assertEquals("data:image/jpeg;base64,AQID", first);
		// With no new binary the second paint repeats the first URI; "AQID" is the Base64 encoding
		// of the bytes 1, 2, 3.
		assertEquals(first, paint(head));
		head.finish();
	}

	@Test
	public void qualityNamesIgnoreCaseAndFallBackToNever() {
		assertEquals(GwtkHeadRenderer.Quality.Always, GwtkHeadRenderer.Quality.resolve("ALWAYS"));
		assertEquals(GwtkHeadRenderer.Quality.Final, GwtkHeadRenderer.Quality.resolve("final"));
		// Unknown names and null both fall back to Never.
		assertEquals(GwtkHeadRenderer.Quality.Never, GwtkHeadRenderer.Quality.resolve("best"));
		assertEquals(GwtkHeadRenderer.Quality.Never, GwtkHeadRenderer.Quality.resolve(null));
	}

	@Test
	public void sizeChangeReturnsTheContainerToThePool() {
		EventManager.getInstance("pool");
		GwtkHeadRenderer head = head(new GwtkHeadRendererImgConstr(), "never", new EmptyRenderer());
		paint(head);
		BIContainer used = head.cont;
		// Changing the width drops cont to null, and the pool then hands back the same 40 by 30
		// container.
		head.setSize(50, 30, new JSONObject());
		assertEquals(null, head.cont);
		assertSame(used, head.getMemPool().acquire(40, 30));
		head.finish();
	}
}
