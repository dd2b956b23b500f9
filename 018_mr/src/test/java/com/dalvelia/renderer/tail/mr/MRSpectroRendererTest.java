/*
 * Tests MRSpectroRenderer on a sample file and on synthetic spectra. Plotted samples, connecting
 * segments, the grid between tiles and the background are checked pixel by pixel. Too little data
 * must draw nothing. Secondary capture must honour original size, transform reset and
 * supersampling without disturbing the live transforms. A context menu shared by two renderers on
 * one display set must be filled once. The chain helper stores the head in a field that each call
 * replaces.
 */
package com.dalvelia.renderer.tail.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.gui.ToolsAvailable;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionHandlerConstr;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MRSpectroRendererTest {

	/**
	 * Returns no handler.
	 */
	public static class NavTool extends InteractionHandlerConstr {
		@Override
		public IInteractionHandler createInteractionHandler(IDownstream ren) {
			return null;
		}
	}

	public static class CountingAvailable extends ToolsAvailable {
		/**
		 * Static so it counts across every instance; the test zeroes it before sending.
		 */
		static int calls;

		public CountingAvailable() {
			// Registers the tool name "navtest", the name the menu test expects in its button.
			super("navtest", true);
		}

		@Override
		public boolean isAvailable(ContextMenuInfo menInfo) {
			calls++;
			return super.isAvailable(menInfo);
		}
	}

	EventManager man = EventManager.getInstance("mrs");

	static List<IInstance> selection(DicomObject dcm) {
		// A fresh Root per call; the instances are merged, then selected, and the selection is
		// returned.
		Root root = new Root();
		List<IInstance> insts = DataBuilder.createIInstance(dcm);
		DataBuilder.mergeLWStudyInst(root, insts);
		DataBuilder.selectLWStudyInst(root, insts);
		return root.getSelection();
	}

	static DicomObject file() throws Exception {
		DicomInputStream in = new DicomInputStream(new File("../examples/data/mrs.dcm"));
		DicomObject dcm = in.readDicomObject();
		in.close();
		return dcm;
	}

	IUpstream head;

	/** head (always PNG) -> MR tail of the instance, on display set dsNr of channel 0 */
	MRSpectroRenderer chain(IInstance inst, int dsNr, boolean swing, int w, int h) {
		// Each call overwrites the head field, so a caller needing an earlier head must keep it
		// first.
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, dsNr);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		params.put("chan", "0");
		params.put("quality", "always");
		head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		// swing picks the Swing constructor, otherwise the JSON one; both build from the head,
		// params and instance.
		MRSpectroRenderer tail = (MRSpectroRenderer) (swing ? new MRSpectroRendererSwingConstr() : new MRSpectroRendererJSONConstr()).createRenderer(head, params, inst);
		head.add(tail);
		tail.set(head);
		head.setSize(w, h, new JSONObject());
		return tail;
	}

	static BufferedImage decode(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	IResultInfo send(String name, Object payload, String path) {
		IEvent e = man.createEvent(EventManager.getEventId(name));
		e.setPayload(payload);
		e.setDestination(null, path);
		return e.sendSync();
	}

	@Test
	public void spectrumLinesWhereTheDataSaysAndGridBetweenTiles() throws Exception {
		DicomObject dcm = file();
		MRSpectroRenderer tail = chain(selection(dcm).get(0), 1, true, 640, 360);
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		// jsonImg is a data URL; the part after the first comma is the base64 image.
		BufferedImage img = decode(Base64.getDecoder().decode(rc.jsonImg.substring(rc.jsonImg.indexOf(',') + 1)));
		// real parts of tile (0,0) of frame 1 at every other value; values span 0..18 over 2x2 tiles
		// of 16 complex points: 10 pixels per unit each way
		double[] v = dcm.getDoubles(Tag.SpectroscopyData);
		for (int k = 0; k < 15; k++) {
			// y counts down from the top value, e.g. a real part of 5 lands at row (18 − 5) × 10 =
			// 130.
			assertEquals(0xffffff, img.getRGB(20 * k, (int) ((18 - v[2 * k]) * 10)) & 0xffffff);
			// the segment to the next sample is drawn through
			int mid = (int) ((18 - (v[2 * k] + v[2 * k + 2]) / 2) * 10);
			// The segment's midpoint is checked on its own row or one row either side, allowing
			// for rounding, via the blue channel above 200.
			assertTrue((img.getRGB(20 * k + 10, mid) & 0xff) > 200 || (img.getRGB(20 * k + 10, mid + 1) & 0xff) > 200
					|| (img.getRGB(20 * k + 10, mid - 1) & 0xff) > 200);
		}
		// Row 180 and column 320 are the tile borders, drawn black; (5,5) is background at
		// 0x404040.
		assertEquals(0x000000, img.getRGB(5, 180) & 0xffffff);
		assertEquals(0x000000, img.getRGB(320, 170) & 0xffffff);
		assertEquals(0x404040, img.getRGB(5, 5) & 0xffffff);
		head.finish();
	}

	/** the spectra of one frame of rows x columns tiles of points each, resampled into 40x20 */
	static BufferedImage resampled(int rows, int columns, int points, String... values) {
		// A single-frame object of rows × columns tiles, each with points samples, built only from
		// the given values.
		DicomObject dcm = new BasicDicomObject();
		dcm.putString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.4.2");
		dcm.putString(Tag.SOPInstanceUID, VR.UI, "1.2.3");
		dcm.putString(Tag.NumberOfFrames, VR.IS, "1");
		dcm.putInt(Tag.Rows, VR.US, rows);
		dcm.putInt(Tag.Columns, VR.US, columns);
		dcm.putInt(Tag.DataPointColumns, VR.UL, points);
		dcm.putStrings(Tag.SpectroscopyData, VR.OF, values);
		Map<String, Object> params = new HashMap<String, Object>();
		MRSpectroRenderer ren = new MRSpectroRendererSwing(selection(dcm).get(0), params);
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		// Renders straight into a 40x20 image with no chain and no rendering content.
		ren.resample(img, null, 40, 20, 0, 0);
		return img;
	}

	@Test
	public void pixelArrayTooShortForTheTilesDrawsNoSpectrum() {
		// 2x2 tiles of 16 complex points need far more than four values, so the image stays
		// background.
		BufferedImage img = resampled(2, 2, 16, "1", "5", "3", "9");
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 40; x++) {
				assertEquals(0x404040, img.getRGB(x, y) & 0xffffff);
			}
		}
	}

	@Test
	public void spectrumOfValuesBelowOneIsScaledToTheTile() {
		// 40 pixels per unit upwards: the first segment rises from (0,20) to (10,0)
		assertEquals(0xffffff, resampled(1, 1, 4, "0", "0.5", "0.5", "0").getRGB(5, 10) & 0xffffff);
	}

	@Test
	public void captureHonoursOriginalResetAndSuperSampling() throws Exception {
		MRSpectroRenderer tail = chain(selection(file()).get(1), 2, false, 320, 240);
		// Zooms the live view by 2 before capturing.
		tail.tStack.getLocalSpaceTrafo().getLocalToDisplay().setScale(2);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", "original");
		params.put("tStackMod", "reset");
		params.put("supersampling", 2);
		params.put("compression", "png");
		Map<?, ?> sc = (Map<?, ?>) send("secondaryCapture", params, "ch.0.ds.2.front").get("sc");
		BufferedImage img = decode((byte[]) sc.get("rendition"));
		// Original size is 800x600 (the second capture shows 800), times supersampling 2.
		assertEquals(1600, img.getWidth());
		assertEquals(1200, img.getHeight());
		// The capture used a reset stack while the live stack keeps its scale of 2.
		assertEquals(TrafoStack.identity(), ((TrafoStack) sc.get("tStack")).getPatientToDisplay());
		assertEquals(2, tail.tStack.getPatientToDisplay().getScale(), 1e-9);

		params = new HashMap<String, Object>();
		params.put("size", "original");
		sc = (Map<?, ?>) send("secondaryCapture", params, "ch.0.ds.2.front").get("sc");
		TrafoStack captured = (TrafoStack) sc.get("tStack");
		// Without reset, the captured stack has an identity local trafo yet still scales patient
		// to display by 2.
		assertTrue(captured.getLocalSpaceTrafo().isIdentity());
		assertEquals(2, captured.getPatientToDisplay().getScale(), 1e-9);
		assertEquals(800, decode((byte[]) sc.get("rendition")).getWidth());
		head.finish();
	}

	@Test
	public void contextMenuFilledOnceForASharedResult() throws Exception {
		List<IInstance> sel = selection(file());
		// Both renderers sit on display set 7, so one contextMenu event reaches both.
		chain(sel.get(0), 7, false, 100, 100);
		IUpstream first = head;
		chain(sel.get(1), 7, false, 100, 100);
		CountingAvailable.calls = 0;
		JSONObject navi = (JSONObject) send("contextMenu", new JSONObject(), "ch.0.ds.7.front").get("Navigation");
		JSONArray btns = navi.getJSONArray("btns");
		assertEquals(1, btns.length());
		assertEquals("navtest", btns.getJSONObject(0).getString("name"));
		// Exactly one Navigation button and one availability check, though two renderers share the
		// result.
		assertEquals(1, CountingAvailable.calls);
		first.finish();
		head.finish();
	}
}
