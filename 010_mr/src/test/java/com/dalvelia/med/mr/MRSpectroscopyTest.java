/*
 * Tests how an MR spectroscopy file with three frames becomes instances: one per frame sharing one
 * pixel container, a reference check that matches only instances the file references, a split that
 * stops at a frame already in the series, and a histogram over complex data. Each test reads the
 * same resource file afresh.
 */
package com.dalvelia.med.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRefInstance;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.dicom.internal.Series;
import com.dalvelia.med.mr.instance.MRSpectroscopyInstance;
import com.dalvelia.med.mr.instance.SelMRSpectroscopyInstance;
import com.dalvelia.med.mr.sopclasshandler.MRSpectroscopySOPClassHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.junit.Test;

public class MRSpectroscopyTest {

	static DicomObject read() throws Exception {
		DicomInputStream in = new DicomInputStream(new File("src/test/resources/mrs.dcm"));
		DicomObject dcm = in.readDicomObject();
		in.close();
		return dcm;
	}

	/**
	 * A bare instance that carries only a SOP Instance UID, which is all the reference check is
	 * given.
	 */
	static IInstance instance(String sopInstanceUid) {
		DicomObject dcm = new BasicDicomObject();
		dcm.putString(Tag.SOPInstanceUID, VR.UI, sopInstanceUid);
		return new Instance(dcm, null);
	}

	@Test
	public void oneInstancePerFrameSharingOneContainer() throws Exception {
		List<IInstance> insts = DataBuilder.createIInstance(read());
		assertEquals(3, insts.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(insts.get(i) instanceof MRSpectroscopyInstance);
			// Keys are the SOP Instance UID plus "#" and a one-based frame number, for example
			// "…4.1#1" for frame 1.
			assertEquals("1.2.826.0.1.3680043.9.7433.4.1#" + (i + 1), insts.get(i).getKey());
			assertEquals(i + 1, insts.get(i).getFrameNr());
			// assertSame checks identity: every frame holds the very same container object.
			assertSame(insts.get(0).getPixelContainer(), insts.get(i).getPixelContainer());
		}
	}

	@Test
	public void referenceCheckAnswersForReferencedInstancesOnly() throws Exception {
		IRefInstance inst = (IRefInstance) DataBuilder.createIInstance(read()).get(0);
		// Only "…4.9" is referenced; "…4.10" shares the prefix and must not match, so matching is
		// on the whole UID.
		assertTrue(inst.getReferenceCheck().isReferencingSeries(List.of(instance("1.2.826.0.1.3680043.9.7433.4.9"))));
		assertFalse(inst.getReferenceCheck().isReferencingSeries(List.of(instance("1.2.826.0.1.3680043.9.7433.4.10"))));
	}

	@Test
	public void frameAlreadyInTheSeriesStopsTheSplit() throws Exception {
		DicomObject dcm = read();
		Root root = new Root();
		// Merges only the second frame's instance into a fresh root, so the series then holds
		// frame 2.
		DataBuilder.mergeLWStudyInst(root, DataBuilder.createIInstance(dcm).subList(1, 2));
		Series series = (Series) root.getStudy(dcm.getString(Tag.StudyInstanceUID)).getSeries(dcm.getString(Tag.SeriesInstanceUID));
		List<IInstance> made = new ArrayList<IInstance>();
		// Splitting the file again into that series stops at frame 2 and yields frame 1 alone.
		new MRSpectroscopySOPClassHandler().handleLightWeight(dcm, series, made);
		assertEquals(1, made.size());
		assertEquals(1, made.get(0).getFrameNr());
	}

	@Test
	public void histogramOfComplexDataSpansTheRealParts() throws Exception {
		Root root = new Root();
		List<IInstance> insts = DataBuilder.createIInstance(read());
		DataBuilder.mergeLWStudyInst(root, insts);
		// Selecting after merging places a selection-type instance first.
		DataBuilder.selectLWStudyInst(root, insts);
		IInstance sel = root.getSelection().get(0);
		assertTrue(sel instanceof SelMRSpectroscopyInstance);
		// The histogram is computed by the shared container for the selected instance.
		IHistogram histo = sel.getPixelContainer().getHistogram(sel);
		// real parts lie in 2..18, the imaginary parts are their negatives
		assertEquals(2.0, histo.getMinValueDbl(), 0.01);
		assertEquals(18.0, histo.getMaxValueDbl(), 0.01);
	}
}
