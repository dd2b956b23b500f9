/*
 * Renders an instance's gated acquisition data as text, using only the first item of the gated
 * information sequence and the first item of its nested data information sequence.
 */
package com.dalvelia.med.nm.demographics.formatter;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.markup.basic.IFormatter;
import com.dalvelia.renderer.IRenderer;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Formats the gated information: nominal interval and low/high R-R values.
 * 
 */
public class NMContentFormatter implements IFormatter {

	/**
	 * Returns null as soon as either sequence is absent or empty, so a non-gated instance shows
	 * nothing.
	 */
	@Override
	public Object format(int tag, DicomObject dcm, IRenderer ren,
			IInstance ins, FilteredImageSet imgSet, ImageSetContainer cont) {
		DicomElement el = dcm.get(Tag.GatedInformationSequence);
		if( el == null || el.isEmpty() ) {
			return null;
		}
		
		DicomObject ge = el.getDicomObject();
		DicomElement gl = ge.get(Tag.DataInformationSequence);
		if( gl == null || gl.isEmpty() ) return null;
		
		DicomObject di = gl.getDicomObject();
		String ni = di.getString(Tag.NominalInterval);
		String lr = di.getString(Tag.LowRRValue);
		String hr = di.getString(Tag.HighRRValue);
		
		StringBuilder buf = new StringBuilder();
		
		// Each present value adds a labelled token with a trailing space, e.g. nominal interval
		// 800 and low R-R 700 give "NI:800 LR:700 "; absent values are skipped.
		if (ni != null) {
			buf.append("NI:"+ni+" ");
		}
		
		if (lr != null) {
			buf.append("LR:"+lr+" ");
		}
		
		if (hr != null) {
			buf.append("HR:"+hr+" ");
		}
		
		String ret = buf.toString();
		// An empty builder means none of the three values exists, and that is reported as null
		// rather than an empty string.
		if(ret.isEmpty()) return null;
		
		return ret;
	}
	
}
