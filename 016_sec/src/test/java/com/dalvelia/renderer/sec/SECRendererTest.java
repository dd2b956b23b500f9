/*
 * Tests SECRenderer behind a GWTK head, using a subclass that counts resamples and writes markers
 * into jsonImg instead of drawing. Slices get pixel data through arrive, and setState returns an
 * ILoadCompletedSync whose waitForCompletion reports whether the volume loaded. Other tests check
 * that a cached image is reused until the state changes, that late waits still see an earlier
 * outcome, and that failures or interrupts give false. The progress info and the thickness and
 * mode rules of RendererStateSEC are covered too. The fields insts and state are shared within one
 * test; JUnit builds a fresh test object per test.
 */
package com.dalvelia.renderer.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelDataSource;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.PixelContainer;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.lut.LazyLut;
import com.dalvelia.renderer.lut.LookupTable;
import com.dalvelia.renderer.sec.init.SECInit;
import com.dalvelia.renderer.sec.init.SECProgressInfo;
import com.dalvelia.renderer.sec.state.RendererStateSEC;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.renderer.trafo.TrafoState;
import com.dalvelia.renderer.vol.IVolume;
import com.dalvelia.renderer.vol.VolumeUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONObject;
import org.junit.Test;

public class SECRendererTest {

	/** counts its resamples; publishes "r<count>" for a new image and "cached" for a reused one */
	static class CountingSEC extends SECRenderer<RendererStateSEC, SECInit, ISECResampler> {
		/**
		 * Counts resample calls; the marker "r<count>" exposes whether a paint resampled anew.
		 */
		int resampled;

		CountingSEC(Map<String, Object> params, RendererStateSEC state, SECInit init) {
			super(params, state, init);
			lazyLookupTable = new LazyLut();
		}

		@Override
		public boolean resample(BufferedImage img, ISECResampler res, LookupTable lut, TrafoStack stack, double thickness, String mode, int x, int y) {
			resampled++;
			return true;
		}

		@Override
		public void meta(RenderingContent renContent, TrafoState tState) {
		}

		@Override
		protected void checkApplyPresentationState() {
		}

		@Override
		public BufferedImage createBufferedImage(int wi, int hi) {
			return new BufferedImage(wi, hi, BufferedImage.TYPE_INT_RGB);
		}

		@Override
		public void convert(BufferedImage img, RenderingContent rc, Map<TrafoStack, TrafoStack> tm, Map<String, Object> params, int x, int y) {
			// A fresh image shows the count reached so far, e.g. "r2" after the second resample.
			rc.jsonImg = "r" + resampled;
		}

		@Override
		protected void convertCached(BufferedImage img, RenderingContent rc) {
			rc.jsonImg = "cached";
		}
	}

	EventManager man = EventManager.getInstance("sec");
	/**
	 * slices appends to this list and returns all of it, so two calls in one test would yield both
	 * batches.
	 */
	List<IInstance> insts = new ArrayList<IInstance>();
	RendererStateSEC state = new RendererStateSEC();

	List<IInstance> slices(int count) {
		for (int i = 0; i < count; i++) {
			DicomObject dcm = new BasicDicomObject();
			dcm.putString(Tag.SOPInstanceUID, VR.UI, "1.2." + i);
			insts.add(new Instance(dcm, null));
		}
		return insts;
	}

	/** pixel data arrive for the slices; broken ones have none */
	void arrive(List<IInstance> slices, boolean broken) {
		// Every slice shares the same four bytes; a broken slice gets a container with no source.
		IPixelDataSource pixels = new IPixelDataSource() {
			@Override
			public byte[] getPixelData() {
				return new byte[] { 1, 0, 9, 0 };
			}
		};
		for (IInstance inst : slices) {
			((Instance) inst).setPixelContainer(new PixelContainer(inst.getDicomObject(), broken ? null : pixels));
		}
	}

	/**
	 * Channel 3 on an empty display set; the head is made visible and sized 2x1 before painting.
	 */
	IUpstream head(CountingSEC sec) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", new BasicDicomObject());
		params.put("chan", "3");
		IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
		head.add(sec);
		sec.set(head);
		head.setVisible(true);
		head.setSize(2, 1, new JSONObject());
		return head;
	}

	CountingSEC renderer() {
		SECInit init = new SECInit(new HashMap<String, Object>());
		init.setInstances(slices(3));
		// Sets the initial thickness to 4 on the shared state.
		state.setInitialThickness(4);
		return new CountingSEC(new HashMap<String, Object>(), state, init);
	}

	static String paint(IUpstream head) {
		RenderingContent rc = new RenderingContent(true, true);
		head.paint(rc);
		return rc.jsonImg;
	}

	@Test
	public void waitsForTheVolumeThenResamplesOncePerStateChange() {
		CountingSEC sec = renderer();
		IUpstream head = head(sec);
		paint(head);
		// Painting before any pixels arrive resamples nothing.
		assertEquals(0, sec.resampled);
		// The sync object is taken before the data arrive, so the wait below covers the load.
		ILoadCompletedSync ready = head.setState(0);
		arrive(insts, false);
		assertTrue(ready.waitForCompletion());
		assertEquals("r1", paint(head));
		// Same state and size, so the previous image is reused without resampling.
		assertEquals("cached", paint(head));
		// A thickness change invalidates the cache, so the next paint resamples again.
		state.setThickness(12);
		assertEquals("r2", paint(head));
		head.finish();
	}

	@Test(timeout = 10000)
	public void viewMadeAfterThePixelDataArrivedDrawsWithoutWaiting() throws Exception {
		SECInit init = new SECInit(new HashMap<String, Object>());
		init.setInstances(slices(3));
		// The pixels exist before the renderer and head are made.
		arrive(insts, false);
		CountingSEC sec = new CountingSEC(new HashMap<String, Object>(), state, init);
		IUpstream head = head(sec);
		// the volume has announced its outcome before the wait registers
		Thread.sleep(300);
		// Still true: an outcome announced before the wait registers is not lost. The timeout
		// guards against a wait that never ends.
		assertTrue(head.setState(0).waitForCompletion());
		assertEquals("r1", paint(head));
		head.finish();
	}

	@Test
	public void failedVolumeOrAWaitEndedWithoutOutcomeAnswersFalse() {
		CountingSEC sec = renderer();
		IUpstream head = head(sec);
		ILoadCompletedSync ready = head.setState(1);
		// With the interrupt flag set, the wait ends without an outcome and answers false.
		Thread.currentThread().interrupt();
		assertFalse(ready.waitForCompletion());
		// Containers without pixel data make the volume fail, so waiting again also gives false.
		arrive(insts, true);
		assertFalse(ready.waitForCompletion());
		head.finish();
	}

	@Test
	public void progressMapsBricksOnto25To100Percent() throws Exception {
		IVolume vol = VolumeUtil.getVolume(null, slices(4));
		SECProgressInfo info = new SECProgressInfo(vol);
		info.activate();
		vol.fetchVolume(man);
		arrive(insts.subList(0, 2), false);
		long until = System.currentTimeMillis() + 5000;
		while (info.getFraction() < 0.625 && System.currentTimeMillis() < until) Thread.sleep(10);
		// Two of four slices make half the bricks; 0.25 + 0.5 × 0.75 = 0.625.
		assertEquals(0.25 + 0.5 * 0.75, info.getFraction(), 1e-9);
		arrive(insts.subList(2, 4), false);
		while (!"Finished".equals(info.getMessage()) && System.currentTimeMillis() < until) Thread.sleep(10);
		assertEquals(1.0, info.getFraction(), 1e-9);
		info.deactivate();
	}

	@Test
	public void thicknessClampsAndMovesTheTicketOnlyOnChange() {
		state.setThickness(72.5);
		int ticket = state.getStatePixTicket();
		// 72.5 is clamped to the upper bound of 50.
		assertEquals(50, state.getThickness(), 0);
		state.setThickness(80);
		// 80 also clamps to 50, no change, so the ticket stays.
		assertEquals(ticket, state.getStatePixTicket());
		state.setThickness(-3);
		assertEquals(0, state.getThickness(), 0);
		// -3 clamps to 0, a real change, so the ticket rises by one.
		assertEquals(ticket + 1, state.getStatePixTicket());
	}

	@Test
	public void initialModeResets() {
		state.setInitialThicknessMode("MIP");
		state.setThicknessMode("MinIP");
		state.resetMode();
		// resetMode returns to the initial mode, not the last set one.
		assertEquals("MIP", state.getThicknessMode());
	}
}
