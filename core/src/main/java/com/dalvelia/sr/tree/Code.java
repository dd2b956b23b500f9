package com.dalvelia.sr.tree;

import com.dalvelia.sr.builder.meaning.Coding;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * A content item of value type CODE.
 */
public class Code extends Node {

	protected Code(DicomObject dcm, Root root) {
		super(dcm, root);
	}

	/** the code value of the item's value */
	public String getCode() {
		// Requires a Concept Code Sequence and reads its first item.
		return new Coding(dcm.get(Tag.ConceptCodeSequence).getDicomObject()).getCode();
	}

	@Override
	public String getValue() {
		return new Coding(dcm.get(Tag.ConceptCodeSequence).getDicomObject()).getMeaning();
	}
}
