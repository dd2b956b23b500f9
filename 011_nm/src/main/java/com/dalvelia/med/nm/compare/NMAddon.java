/*
 * Builds a short label from the first image set of a hanging protocol: for each selector attribute
 * of that set it reads the matching vector value from the instance and joins the recognised values
 * with spaces.
 */
package com.dalvelia.med.nm.compare;

import com.dalvelia.dicom.util.HPUtils;
import com.dalvelia.med.nm.demographics.formatter.NMVectorFixFormatter;
import com.dalvelia.ui.IAddon;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class NMAddon implements IAddon {
	@Override
	public String buildAddon(DicomObject dcm, DicomObject hp) {
		// Image set number 1 is used whatever the instance; with no such set, or no selector
		// sequence, there is no label.
		DicomObject is = HPUtils.getImageSet(hp, 1);
		if (is == null) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		DicomElement sels = is.get(Tag.ImageSetSelectorSequence);
		if (sels == null) {
			return null;
		}

		for (int i = 0; i < sels.countItems(); i++) {
			DicomObject sel = sels.getDicomObject(i);

			int sTag = sel.getInt(Tag.SelectorAttribute);
			String sVal = NMVectorFixFormatter.processTag(dcm, sTag);
			// Selector attributes that processTag does not recognise come back empty and add
			// nothing to the label.
			if (!sVal.isEmpty()) {
				buf.append(NMVectorFixFormatter.processTag(dcm, sTag));
				if (i != sels.countItems() - 1) {
					buf.append(" ");
				}
			}
		}
		return buf.toString();
	}

}
