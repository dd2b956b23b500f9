/*
 * Tests the NM annotation formatters and the NM compare addon with an NM image and a hanging
 * protocol. Each formatter gets a renderer whose display set number picks a display set, together
 * with an ImageSetContainer of the protocol. The vector formatters split the image's vectors into
 * those fixed by the image set's selectors and the remaining ones present in the image. The addon
 * builds the fixed part from the selectors of image set 1 alone.
 */
package com.dalvelia.med.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.markup.basic.IFormatter;
import com.dalvelia.med.nm.compare.NMAddon;
import com.dalvelia.med.nm.demographics.formatter.NMContentFormatter;
import com.dalvelia.med.nm.demographics.formatter.NMVectorFixFormatter;
import com.dalvelia.med.nm.demographics.formatter.NMVectorVarFormatter;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.junit.Test;

public class NMFormattersTest {

	static DicomObject read(String file) throws Exception {
		DicomInputStream in = new DicomInputStream(new File("../examples/data/" + file));
		DicomObject dcm = in.readDicomObject();
		in.close();
		return dcm;
	}

	/** a renderer of the display set */
	static IRenderer ren(int dsNr) {
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, dsNr);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ds", ds);
		return new GwtkHeadRendererImgConstr().createRenderer(null, params);
	}

	/** a protocol whose image set 1 selects on the tags; display set 1 shows it */
	static DicomObject protocol(int... selectors) {
		DicomObject set = new BasicDicomObject();
		set.putInt(Tag.ImageSetNumber, VR.US, 1);
		DicomElement sels = set.putSequence(Tag.ImageSetSelectorSequence);
		for (int tag : selectors) {
			DicomObject sel = new BasicDicomObject();
			sel.putInt(Tag.SelectorAttribute, VR.AT, tag);
			sels.addDicomObject(sel);
		}
		DicomObject ds = new BasicDicomObject();
		ds.putInt(Tag.DisplaySetNumber, VR.US, 1);
		ds.putInt(Tag.ImageSetNumber, VR.US, 1);
		DicomObject hp = new BasicDicomObject();
		hp.putNestedDicomObject(Tag.ImageSetsSequence, set);
		hp.putNestedDicomObject(Tag.DisplaySetsSequence, ds);
		return hp;
	}

	/**
	 * Passes 0 and the same nulls as the direct calls in the first test.
	 */
	static Object format(IFormatter formatter, DicomObject dcm, DicomObject hp, int dsNr) {
		return formatter.format(0, dcm, ren(dsNr), null, null, new ImageSetContainer(hp));
	}

	@Test
	public void annotationsOfAKnownImageAndProtocol() throws Exception {
		DicomObject nm = read("nm.dcm"), hp = read("nm-hp.dcm");
		ImageSetContainer cont = new ImageSetContainer(hp);
		// Three labelled values, each followed by a space, trailing space included.
		assertEquals("NI:800 LR:700 HR:900 ", new NMContentFormatter().format(0, nm, ren(1), null, null, cont));
		assertEquals("E:2 D:1", new NMVectorFixFormatter().format(0, nm, ren(1), null, null, cont));
		// not fixed by the selectors, present in the image: rotation and time slot
		assertEquals("R:1 T:3", new NMVectorVarFormatter().format(0, nm, ren(1), null, null, cont));
		// Under display set 2 the fixed formatter answers only "T:3", so which vectors count as
		// fixed depends on the image set that the display set names.
		assertEquals("T:3", new NMVectorFixFormatter().format(0, nm, ren(2), null, null, cont));
		// The addon gives the same text as the fixed formatter under display set 1.
		assertEquals("E:2 D:1", new NMAddon().buildAddon(nm, hp));
		// display set 3 names image set 7, which the protocol lacks
		assertNull(new NMVectorFixFormatter().format(0, nm, ren(3), null, null, cont));
		assertNull(new NMVectorVarFormatter().format(0, nm, ren(3), null, null, cont));
	}

	@Test
	public void unknownSelectorsLeaveTheirSeparatorFixedAndNothingInTheAddon() throws Exception {
		DicomObject nm = read("nm.dcm"), hp = protocol(Tag.PatientName, Tag.EnergyWindowVector, Tag.DetectorVector);
		// PatientName is no vector selector but still adds its separator, which gives the leading
		// space in " E:2 D:1"; the addon leaves it out.
		assertEquals(" E:2 D:1", format(new NMVectorFixFormatter(), nm, hp, 1));
		assertEquals("E:2 D:1", new NMAddon().buildAddon(nm, hp));
	}

	@Test
	public void noAddonWithoutImageSetOneOrItsSelectors() throws Exception {
		DicomObject nm = read("nm.dcm");
		// An empty protocol, and one whose image set 1 has no selector sequence, both give a null
		// addon.
		assertNull(new NMAddon().buildAddon(nm, new BasicDicomObject()));
		DicomObject set = new BasicDicomObject();
		set.putInt(Tag.ImageSetNumber, VR.US, 1);
		DicomObject hp = new BasicDicomObject();
		hp.putNestedDicomObject(Tag.ImageSetsSequence, set);
		assertNull(new NMAddon().buildAddon(nm, hp));
	}

	@Test
	public void absentVectorsAreSkipped() {
		DicomObject dcm = new BasicDicomObject();
		dcm.putInt(Tag.EnergyWindowVector, VR.US, 4);
		dcm.putInt(Tag.SliceVector, VR.US, 6);
		// The selector fixes the energy window, leaving only the slice vector 6; other vectors
		// missing from the object are skipped, not printed empty.
		assertEquals("S:6", format(new NMVectorVarFormatter(), dcm, protocol(Tag.EnergyWindowVector), 1));
	}
}
