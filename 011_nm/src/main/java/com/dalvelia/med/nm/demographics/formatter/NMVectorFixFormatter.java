/*
 * Turns the selector attributes of the image set shown by a renderer into a label of vector
 * values. processTag maps each known vector attribute to a short prefix and the instance's integer
 * value for it. format walks the hanging protocol from the renderer's display set number to that
 * display set, then to its image set, then through the selector sequence in order.
 * NMVectorVarFormatter and NMAddon reuse processTag.
 */
package com.dalvelia.med.nm.demographics.formatter;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.dicom.util.HPUtils;
import com.dalvelia.markup.basic.IFormatter;
import com.dalvelia.renderer.IRenderer;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Formats the Vector:
 * 
 * 7471138 Imageset Selector Sequence
 * 7471142 Selector Attribute
 */
public class NMVectorFixFormatter implements IFormatter {

	/**
	 * For example, an energy window vector selector with value 2 gives "E:2". Any attribute
	 * outside the listed vectors yields an empty string, which NMAddon checks for in order to skip
	 * the entry.
	 */
	static public String processTag(DicomObject dcm, int sTag) {
		switch (sTag) {
			case Tag.EnergyWindowVector: {
				return "E:" + dcm.getInt(Tag.EnergyWindowVector);
			}

			case Tag.DetectorVector: {
				return "D:" + dcm.getInt(Tag.DetectorVector);
			}

			case Tag.PhaseVector: {
				return "P:" + dcm.getInt(Tag.PhaseVector);
			}

			case Tag.RotationVector: {
				return "R:" + dcm.getInt(Tag.RotationVector);
			}

			case Tag.TimeSlotVector: {
				return "T:" + dcm.getInt(Tag.TimeSlotVector);
			}

			case Tag.SliceVector: {
				return "S:" + dcm.getInt(Tag.SliceVector);
			}

			case Tag.AngularViewVector: {
				return "A:" + dcm.getInt(Tag.AngularViewVector);
			}

			case Tag.TimeSliceVector: {
				return "TS:" + dcm.getInt(Tag.TimeSliceVector);
			}
			
			case Tag.RRIntervalVector: {
				return "I:" + dcm.getInt(Tag.RRIntervalVector);
			}
			
			default:
				return "";
		}
	}

	@Override
	public Object format(int tag, DicomObject dcm, IRenderer ren,
			IInstance ins, FilteredImageSet imgSet, ImageSetContainer cont) {
		DicomObject hp = cont.getHangingProtocol();
		int dsNr = ren.getDisplaySetNr();
		DicomObject ds = HPUtils.getDisplaySet(hp, dsNr);
		// The display set refers to its image set by number; a missing image set ends with null.
		int isNr = ds.getInt(Tag.ImageSetNumber);
		DicomObject is = HPUtils.getImageSet(hp, isNr);
		if (is == null) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		DicomElement sels = is.get(Tag.ImageSetSelectorSequence);
		if(sels == null) {
			return null;
		}
		
		for (int i = 0; i < sels.countItems(); i++) {
			DicomObject sel = sels.getDicomObject(i);

			int sTag = sel.getInt(Tag.SelectorAttribute);
			buf.append(processTag(dcm, sTag));
			// Spaces go between entries by position in the sequence, so two selectors give e.g.
			// "E:1 D:2" with no space after the last.
			if (i != sels.countItems() - 1) {
				buf.append(" ");
			}
		}

		return buf.toString();
	}
	
}
