/*
 * Shows the vector values an instance holds beyond those fixed by the selectors of its image set,
 * complementing NMVectorFixFormatter's label. The image set is found the same way, from the
 * renderer's display set number.
 */
package com.dalvelia.med.nm.demographics.formatter;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.dicom.util.HPUtils;
import com.dalvelia.markup.basic.IFormatter;
import com.dalvelia.renderer.IRenderer;

import java.util.HashSet;
import java.util.Set;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Formats the Vector:
 * 
 * 7471138 Imageset Selector Sequence
 * 7471142 Selector Attribute
 */
public class NMVectorVarFormatter implements IFormatter {
	/**
	 * Candidate vector attributes in output order; the R-R interval vector comes before the time
	 * slot vector here, unlike the case order in processTag.
	 */
	private static final int [] Existing = {
			Tag.EnergyWindowVector, Tag.DetectorVector, Tag.PhaseVector,
			Tag.RotationVector, Tag.RRIntervalVector, Tag.TimeSlotVector, 
			Tag.SliceVector, Tag.AngularViewVector, Tag.TimeSliceVector
	};
	
	@Override
	public Object format(int tag, DicomObject dcm, IRenderer ren,
			IInstance ins, FilteredImageSet imgSet, ImageSetContainer cont) {
		DicomObject hp = cont.getHangingProtocol();
		int dsNr = ren.getDisplaySetNr();
		DicomObject ds = HPUtils.getDisplaySet(hp, dsNr);
		int isNr = ds.getInt(Tag.ImageSetNumber);
		DicomObject is = HPUtils.getImageSet(hp, isNr);
		if (is == null) {
			return null;
		}
		
		// Selector attributes are collected into a set, so duplicate selectors collapse and only
		// membership matters.
		Set<Integer> fix = new HashSet<Integer>();
		DicomElement sels = is.get(Tag.ImageSetSelectorSequence);
		if(sels == null) {
			return null;
		}
		
		for (int i = 0; i < sels.countItems(); i++) {
			DicomObject sel = sels.getDicomObject(i);
			int sTag = sel.getInt(Tag.SelectorAttribute);
			fix.add(sTag);
		}
				
		StringBuilder buf = new StringBuilder();
		
		for( int i = 0; i < Existing.length; i++ ) {
			int sTag = Existing[i];
			// Example: with selectors for energy window and detector, and an instance holding
			// energy window, detector and phase vectors, only phase remains, giving "P:" plus its
			// value; attributes the instance lacks are skipped.
			if( fix.contains(sTag) ) continue;
			
			if( !dcm.contains(sTag) ) continue;
			// Entries are separated by a space, e.g. "E:1 D:2".
			if( buf.length() > 0 ) buf.append(" ");
			buf.append(NMVectorFixFormatter.processTag(dcm, sTag));
		}
		
		return buf.toString();
	}
	
}
