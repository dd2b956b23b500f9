package com.dalvelia.sr.tree;

import com.dalvelia.sr.builder.meaning.Coding;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * A content item of a structured report; it edits the item of the DICOM object in place.
 */
public class Node {

	protected final DicomObject dcm;
	protected final Root root;

	protected Node(DicomObject dcm, Root root) {
		// Wraps the item without copying, so edits go into the report itself.
		this.dcm = dcm;
		this.root = root;
	}

	/** The node of a content item, by its value type. */
	public static Node create(DicomObject dcm, Root root) {
		// Value types other than CONTAINER and CODE get a plain Node.
		String type = dcm.getString(Tag.ValueType);
		if ("CONTAINER".equals(type)) return new Container(dcm, root);
		if ("CODE".equals(type)) return new Code(dcm, root);
		return new Node(dcm, root);
	}

	public DicomObject getDcm() {
		return dcm;
	}

	public Coding getConceptName() {
		DicomElement cn = dcm.get(Tag.ConceptNameCodeSequence);
		// No sequence or an empty one gives null.
		return cn == null || cn.isEmpty() ? null : new Coding(cn.getDicomObject());
	}

	/**
	 * New wrappers each call over the live items; changing the list does not change the report.
	 */
	public List<Node> children() {
		List<Node> children = new ArrayList<Node>();
		DicomElement content = dcm.get(Tag.ContentSequence);
		for (int i = 0; content != null && i < content.countItems(); i++) {
			children.add(create(content.getDicomObject(i), root));
		}
		return children;
	}

	/** The first child whose concept name has the code value, null when there is none. */
	public Node getChild(String code) {
		for (Node child : children()) {
			// Only the code value is compared; the scheme is ignored.
			if (child.getConceptName() != null && code.equals(child.getConceptName().getCode())) return child;
		}
		return null;
	}

	public void addChild(Node child) {
		addChild(Integer.MAX_VALUE, child);
	}

	/** Inserts the child's item at the index, at the end when the index is past it. */
	public void addChild(int index, Node child) {
		DicomElement content = dcm.get(Tag.ContentSequence);
		if (content == null) content = dcm.putSequence(Tag.ContentSequence);
		// An index past the end appends, so Integer.MAX_VALUE always adds last.
		content.addDicomObject(Math.min(index, content.countItems()), child.getDcm());
	}

	/** The value as text: the text, the code meaning, the number with its unit, a reference. */
	public String getValue() {
		String type = dcm.getString(Tag.ValueType);
		if ("NUM".equals(type)) {
			// NUM requires a Measured Value Sequence; the unit shows as its code, e.g. "1500 ms".
			DicomObject mv = dcm.get(Tag.MeasuredValueSequence).getDicomObject();
			DicomElement unit = mv.get(Tag.MeasurementUnitsCodeSequence);
			return mv.getString(Tag.NumericValue) + (unit == null ? "" : " " + unit.getDicomObject().getString(Tag.CodeValue));
		}
		if ("COMPOSITE".equals(type) || "IMAGE".equals(type)) {
			return dcm.get(Tag.ReferencedSOPSequence).getDicomObject().getString(Tag.ReferencedSOPInstanceUID);
		}
		// Other types give TextValue, null when absent, as for containers.
		return dcm.getString(Tag.TextValue);
	}

	protected void print(StringBuilder buf, String indent) {
		// One line per item, indented two spaces per level, as "TYPE (scheme,code,"meaning") =
		// value".
		buf.append(indent).append(dcm.getString(Tag.ValueType)).append(' ').append(getConceptName());
		String value = getValue();
		buf.append(value != null ? " = " + value : "").append('\n');
		for (Node child : children()) {
			child.print(buf, indent + "  ");
		}
	}
}
