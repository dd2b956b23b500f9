/*
 * Builds the renderer chain for a stored structured report and checks what it produces. The report
 * comes from a file on disk, and the chain is a head renderer with the report renderer as its
 * tail. Most tests paint this chain and read the first overlay of the answer. One test sends a
 * secondaryCapture event and checks the JPEG and PDF renditions. Two tests drive the report
 * renderer on its own through a document source, without a head. The last test loads this class
 * again in a loader that hides report.css, to see what the overlay carries with no style sheet.
 */
package com.dalvelia.renderer.tail.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.sr.source.SRDocumentSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.json.JSONObject;
import org.junit.Test;

public class SRRendererTest {

	/**
	 * The path is relative to the working folder. Only the first instance built from the file is
	 * used.
	 */
	static IInstance report() throws Exception {
		DicomInputStream in = new DicomInputStream(new File("../examples/data/css-merge/msg.dcm"));
		DicomObject dcm = in.readDicomObject();
		in.close();
		return DataBuilder.createIInstance(dcm).get(0);
	}

	/** head -> SR tail of the report on display set 1 of channel 0; answers the head */
	static IUpstream chain(IInstance sr) {
		// The "sr" manager is fetched before any renderer is created. The dirty-event test below
		// builds its event from this same manager.
		EventManager.getInstance("sr");
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, 1);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("chan", "0");
		// The head gets the display set and channel "0" through params, and the tail gets the same
		// params plus the report. These are the channel and display set that the capture test
		// addresses as ch.0.ds.1.front.
		IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		SRRenderer tail = (SRRenderer) new SRRendererJSONConstr().createRenderer(head, params, sr);
		// Head and tail are linked in both directions: the head holds the tail and the tail knows
		// its head.
		head.add(tail);
		tail.set(head);
		// The head is sized 400 by 500, so the captured JPEG in captureAnswersAJpegAndAPdf must be
		// 400 pixels wide.
		head.setSize(400, 500, new JSONObject());
		return head;
	}

	/** a paint of the report's chain */
	static RenderingContent paint() throws Exception {
		IUpstream head = chain(report());
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		// The head is finished once the paint is done, so each call builds a fresh chain and
		// releases it.
		head.finish();
		return rc;
	}

	/**
	 * The overlay's "cont" field holds base64 text, decoded here as UTF-8 HTML.
	 */
	static String html(JSONObject ovl) {
		return new String(Base64.getDecoder().decode(ovl.getString("cont")), StandardCharsets.UTF_8);
	}

	/** The style of the report overlay; run in a class loader without /report.css it is empty. */
	public static String overlayStyle() throws Exception {
		JSONObject ovl = paint().json.getJSONArray("ovls").getJSONObject(0);
		// Checks that the first overlay is the report one, so that an empty style can't come from
		// reading the wrong overlay.
		assertTrue(html(ovl).contains("Pattern detections"));
		return ovl.getString("style");
	}

	@Test
	public void overlayHoldsTheFindingsOfTheReport() throws Exception {
		RenderingContent rc = paint();
		JSONObject ovl = rc.json.getJSONArray("ovls").getJSONObject(0);
		assertEquals("markup.report", ovl.getString("type"));
		String html = html(ovl);
		assertTrue(html.contains("<h2>Seizure detections</h2>"));
		assertTrue(html.contains("<span class=\"name\">Marker type</span>: <span class=\"value\">spike</span>"));
		assertTrue(ovl.getString("style").contains("div.section"));
		assertTrue(rc.jsonImg.startsWith("data:image/jpeg;base64,"));
	}

	@Test
	public void captureAnswersAJpegAndAPdf() throws Exception {
		IUpstream head = chain(report());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rendition-pdf", true);
		IEvent e = EventManager.getInstance().createEvent(EventManager.getEventId("secondaryCapture"));
		e.setPayload(params);
		e.setDestination(null, "ch.0.ds.1.front");
		// The synchronous send answers a result map whose "sc" entry holds the capture: the JPEG
		// bytes under "rendition" and the PDF under "rendition-pdf", because the payload asked for
		// it.
		Map<?, ?> sc = (Map<?, ?>) e.sendSync().get("sc");
		head.finish();
		BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) sc.get("rendition")));
		assertEquals(400, img.getWidth());
		// "%PDF-" is the header every PDF file starts with, so the first five bytes prove a PDF
		// was written.
		assertTrue(new String((byte[]) sc.get("rendition-pdf"), 0, 5).equals("%PDF-"));
		assertEquals("SR", sc.get("RenderingMode"));
	}

	@Test
	public void captureWithoutInstanceTakesTheReportSource() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sr.src", new SRDocumentSource(report()));
		// Only the "sr.src" source is passed, with no head, so the report can only come from that
		// source.
		SRRenderer ren = new SRRendererJSON(params, null);
		ren.setSize(300, 200, null);
		Map<String, Object> capture = new HashMap<String, Object>();
		capture.put("rendition-pdf", true);
		assertEquals("%PDF-", new String((byte[]) ren.doSecondaryCapture(capture).get("rendition-pdf"), 0, 5));
	}

	@Test
	public void dirtyRendererUpdatesOnlyWhenTheSourceTicketRose() throws Exception {
		SRDocumentSource src = new SRDocumentSource(report());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sr.src", src);
		// A one-element array, so that the anonymous subclass can count calls on a variable it may
		// not reassign.
		int[] updates = new int[1];
		SRRenderer ren = new SRRendererJSON(params, null) {
			@Override
			public void updateRequest() {
				updates[0]++;
			}
		};
		IEvent dirty = EventManager.getInstance("sr").createEvent(EventManager.getEventId("rendererDirty"));
		ren.handleEvent(dirty, null, null);
		// The source has not changed yet, so the dirty event causes no update.
		assertEquals(0, updates[0]);
		src.setSR(report());
		ren.handleEvent(dirty, null, null);
		ren.handleEvent(dirty, null, null);
		// Two dirty events after a single setSR give one update, because the second event sees the
		// value that was already handled.
		assertEquals(1, updates[0]);
	}

	@Test
	public void missingStyleStillSendsTheOverlay() throws Exception {
		assertTrue(overlayStyle().contains("div.section"));
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++) {
			urls[i] = new File(path[i]).toURI().toURL();
		}
		// The parent is the platform loader, not the application loader, so this class and its
		// dependencies load again from the class path URLs. Resource lookups in that copy go
		// through the getResource below, which hides any name ending in report.css.
		URLClassLoader hiding = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.endsWith("report.css") ? null : super.getResource(name);
			}
		};
		// Runs overlayStyle inside the hiding loader by reflection. The overlay must still be
		// sent, with a style of just a newline.
		assertEquals("\n", hiding.loadClass(SRRendererTest.class.getName()).getMethod("overlayStyle").invoke(null));
		hiding.close();
	}
}
