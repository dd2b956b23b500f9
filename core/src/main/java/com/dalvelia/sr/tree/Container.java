package com.dalvelia.sr.tree;

import org.dcm4che2.data.DicomObject;

/**
 * A content item of value type CONTAINER.
 */
public class Container extends Node {

	/**
	 * Children come from Node; SRCreator renders containers as sections.
	 */
	protected Container(DicomObject dcm, Root root) {
		super(dcm, root);
	}
}
