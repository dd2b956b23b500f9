package com.dalvelia.sr.tree;

import org.dcm4che2.data.DicomObject;

/**
 * The content tree of a structured report, whose root container is the data set itself.
 */
public class Root extends Container {

	public Root(DicomObject sr) {
		// The root has no parent item; the data set itself serves as its container.
		super(sr, null);
	}

	/** The tree: value type, concept name and value of each item, children indented. */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		print(buf, "");
		return buf.toString();
	}
}
