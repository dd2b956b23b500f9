package com.dalvelia.dicom.util;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;

public class DcmValue {

	/**
	 * A readable dump: one line per attribute with tag, VR and values, the items of a sequence
	 * indented below it; values over 256 bytes show their length only.
	 */
	public static String fullDicomObject(DicomObject dcm) {
		StringBuilder buf = new StringBuilder();
		append(buf, dcm, "");
		return buf.toString();
	}

	protected static void append(StringBuilder buf, DicomObject dcm, String indent) {
		for (DicomElement e : dcm) {
			// The group is the high 16 bits and the element the low 16; tag 0x00100010 prints as
			// (0010,0010).
			buf.append(indent).append(String.format("(%04X,%04X) %s ", e.tag() >>> 16, e.tag() & 0xffff, e.vr()));
			if (e.hasItems()) {
				buf.append(e.countItems()).append(" item(s)\n");
				for (int i = 0; i < e.countItems(); i++) {
					buf.append(indent).append("  item ").append(i + 1).append('\n');
					append(buf, e.getDicomObject(i), indent + "    ");
				}
			} else if (e.getBytes().length > 256) {
				buf.append('<').append(e.getBytes().length).append(" bytes>\n");
			} else {
				// Multiple values are joined with a backslash, the DICOM value separator.
				buf.append('[').append(String.join("\\", e.getStrings())).append("]\n");
			}
		}
	}
}
