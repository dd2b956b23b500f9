package com.dalvelia.dicom.util;

import java.util.Base64;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;
import org.json.JSONArray;
import org.json.JSONObject;

public class DcmUtils {

	/**
	 * A DICOM object of the DICOM JSON model: attributes by 8-digit hex tag, each with "vr" and
	 * "Value" (items of a sequence, "Alphabetic" of a person name) or "InlineBinary".
	 */
	public static DicomObject toDcm(JSONObject json) {
		DicomObject dcm = new BasicDicomObject();
		for (String key : json.keySet()) {
			// Parsed as a long, so tags above 7FFFFFFF keep their bits: "80000000" becomes a
			// negative int.
			int tag = (int) Long.parseLong(key, 16);
			JSONObject attr = json.getJSONObject(key);
			VR vr = VR.valueOf(attr.getString("vr"));
			JSONArray values = attr.optJSONArray("Value");
			if (vr == VR.SQ) {
				DicomElement sq = dcm.putSequence(tag);
				// An SQ attribute without "Value" becomes an empty sequence.
				for (int i = 0; values != null && i < values.length(); i++) {
					sq.addDicomObject(toDcm(values.getJSONObject(i)));
				}
			} else if (attr.has("InlineBinary")) {
				// InlineBinary is checked before Value, so it wins when an attribute has both.
				dcm.putBytes(tag, vr, Base64.getDecoder().decode(attr.getString("InlineBinary")));
			} else {
				// An attribute without "Value" is put with no strings.
				String[] strings = new String[values == null ? 0 : values.length()];
				for (int i = 0; i < strings.length; i++) {
					Object v = values.get(i);
					// Person names keep only the "Alphabetic" group, or an empty string without
					// it. Numbers are put as their text.
					strings[i] = v instanceof JSONObject ? ((JSONObject) v).optString("Alphabetic") : v.toString();
				}
				dcm.putStrings(tag, vr, strings);
			}
		}
		return dcm;
	}
}
