/*
 * Tests PdfRenderer behind a GWTK head on display set 4 of channel 0, rebuilt before each test
 * from the sample report file and finished after it. Painting must publish the document as a
 * base64 PDF overlay with no raster image. Secondary capture must fit the first page into a box
 * while keeping its aspect. The context menu must offer a quick-reference link under Reset, and
 * must leave Basic empty and keep an existing Reset entry.
 */
package com.dalvelia.renderer.tail.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PdfRendererTest {

	EventManager man = EventManager.getInstance("pdf");
	IUpstream head;
	PdfRenderer tail;
	DicomObject dcm;

	/** head -> PDF tail on display set 4 of channel 0; the help folder holds a quick reference */
	@Before
	public void chain() throws Exception {
		// Set before any renderer is built.
		System.setProperty("dalvelia.home", "../examples/data");
		DicomInputStream in = new DicomInputStream(new File("../examples/data/report-pdf.dcm"));
		dcm = in.readDicomObject();
		in.close();
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, 4);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("chan", "0");
		head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		// The tail is built for the first instance made from the report file.
		tail = (PdfRenderer) new PdfRendererJSONConstr().createRenderer(head, params, DataBuilder.createIInstance(dcm).get(0));
		head.add(tail);
		tail.set(head);
		head.setSize(300, 300, new JSONObject());
	}

	@After
	public void finish() {
		head.finish();
	}

	IResultInfo send(String name, Object payload) {
		IEvent e = man.createEvent(EventManager.getEventId(name));
		e.setPayload(payload);
		e.setDestination(null, "ch.0.ds.4.front");
		return e.sendSync();
	}

	@Test
	public void overlayCarriesThePublishedPdf() {
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		JSONObject ovl = rc.json.getJSONArray("ovls").getJSONObject(0);
		assertEquals("markup.pdf", ovl.getString("type"));
		String cont = ovl.getString("cont");
		assertTrue(cont.startsWith("data:application/pdf;base64,"));
		// The overlay's payload must be byte for byte the document's EncapsulatedDocument.
		assertArrayEquals(dcm.getBytes(Tag.EncapsulatedDocument), Base64.getDecoder().decode(cont.substring(cont.indexOf(',') + 1)));
		// The PDF travels only in the overlay; no image is produced.
		assertEquals(null, rc.jsonImg);
	}

	@Test
	public void captureOfTheFirstPageFitsTheBoxKeepingTheAspect() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Fitting 300×400 into 200×200 scales by min(200/300, 200/400) = 0.5.
		params.put("size", new int[] { 200, 200 });
		Map<?, ?> sc = (Map<?, ?>) send("secondaryCapture", params).get("sc");
		BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) sc.get("rendition")));
		// a page of 300x400 points
		assertEquals(150, img.getWidth());
		assertEquals(200, img.getHeight());
		assertEquals("PDF", sc.get("RenderingMode"));
	}

	@Test
	public void resetOffersTheQuickReferenceAndBasicStaysEmptyBesideAnExistingReset() {
		JSONObject reset = (JSONObject) send("contextMenu", new JSONObject()).get("Reset");
		// Points at the help command with the "pdf" sId and a language placeholder left for the
		// client.
		assertEquals("/cmd/help?requestType=quickref&contentType=application/pdf&sId=pdf&locale=[var:lang]",
				reset.getJSONArray("btns").getJSONObject(0).getString("dest"));

		// Built by hand and passed straight to handleEvent, so the result can be given a Reset
		// entry beforehand.
		IEvent e = man.createEvent(EventManager.getEventId("contextMenu"));
		e.setPayload(new JSONObject());
		e.setDestination(null, "ch.0.ds.4.front");
		JSONObject existing = new JSONObject().put("name", "Reset");
		IResultInfo result = new IResultInfo() {
			// Copied into a HashMap because Map.of is immutable and put must succeed.
			Map<String, Object> values = new HashMap<String, Object>(Map.of("Reset", existing));

			@Override
			public void put(String key, Object value) { values.put(key, value); }

			@Override
			public Object get(String key) { return values.get(key); }
		};
		tail.handleEvent(e, null, result);
		assertTrue(((JSONObject) result.get("Basic")).isEmpty());
		// The existing Reset object is kept, not replaced.
		assertEquals(existing, result.get("Reset"));
	}
}
