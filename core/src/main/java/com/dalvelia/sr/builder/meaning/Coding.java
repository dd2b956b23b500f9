package com.dalvelia.sr.builder.meaning;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * A coded concept: coding scheme, code value and meaning.
 */
public class Coding {

	protected final String scheme, code, meaning;

	public Coding(String scheme, String code, String meaning) {
		this.scheme = scheme;
		this.code = code;
		this.meaning = meaning;
	}

	/** The coding of a code sequence item. */
	public Coding(DicomObject item) {
		// Attributes missing from the item give null fields.
		this(item.getString(Tag.CodingSchemeDesignator), item.getString(Tag.CodeValue), item.getString(Tag.CodeMeaning));
	}

	public String getCode() {
		return code;
	}

	public String getMeaning() {
		return meaning;
	}

	/** Puts this coding as the one item of the code sequence. */
	public void putInto(DicomObject dcm, int sequenceTag) {
		DicomObject item = new BasicDicomObject();
		item.putString(Tag.CodeValue, VR.SH, code);
		item.putString(Tag.CodingSchemeDesignator, VR.SH, scheme);
		item.putString(Tag.CodeMeaning, VR.LO, meaning);
		dcm.putNestedDicomObject(sequenceTag, item);
	}

	@Override
	public String toString() {
		// For example (DCM,111017,"CAD Processing and Findings Summary").
		return "(" + scheme + "," + code + ",\"" + meaning + "\")";
	}
}
