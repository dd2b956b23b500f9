/*
 * Renders a DICOM structured report as XHTML. It writes a title from the root's concept name, a
 * patient line and a study line, then walks the content tree depth first, so each container
 * becomes a nested section and every other item becomes a name/value paragraph. In body mode only
 * that markup is returned; in PDF mode it is wrapped in a full document with the /report.css style
 * inlined. All text goes through the same escaping.
 */
package com.dalvelia.renderer.sr.formatter;

import com.dalvelia.renderer.sr.util.Resources;
import com.dalvelia.sr.tree.Container;
import com.dalvelia.sr.tree.Node;
import com.dalvelia.sr.tree.Root;
import com.dalvelia.utils.file.FileUtils;
import com.dalvelia.utils.string.ChS;

import java.io.IOException;
import java.io.InputStream;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * Turns a structured report into XHTML: title, patient and study lines, a section per container and
 * a "name: value" row per other item.
 */
public class SRCreator {

	public enum ContentType {
		/** a whole XHTML document carrying the style */
		PDF,
		/** the content of the body */
		HTML_BODY_CONTENT
	}

	protected final DicomObject sr;
	protected final ContentType type;

	public SRCreator(DicomObject sr, ContentType type) {
		this.sr = sr;
		this.type = type;
	}

	public String convert() {
		Root root = new Root(sr);
		StringBuilder body = new StringBuilder();
		// A root without a concept name gets the title "Report".
		String title = root.getConceptName() != null ? root.getConceptName().getMeaning() : "Report";
		body.append("<h1>").append(esc(title)).append("</h1>\n");
		body.append("<p class=\"patient\">Patient: ").append(esc(sr.getString(Tag.PatientName))).append(" (")
				.append(esc(sr.getString(Tag.PatientID))).append(")</p>\n");
		// Description and date joined by a space and trimmed, so "Head CT" with no date gives
		// "Head CT", and neither gives an empty study line.
		String study = (sr.containsValue(Tag.StudyDescription) ? sr.getString(Tag.StudyDescription) + " " : "")
				+ (sr.containsValue(Tag.StudyDate) ? sr.getString(Tag.StudyDate) : "");
		body.append("<p class=\"study\">Study: ").append(esc(study.trim())).append("</p>\n");
		for (Node child : root.children()) {
			append(body, child);
		}
		// Body content goes back here without the style, so it never needs /report.css.
		if (type == ContentType.HTML_BODY_CONTENT) return body.toString();
		String style;
		try {
			style = getStyle();
		} catch (IOException x) {
			// A missing or unreadable stylesheet still gives a complete document, just without
			// style rules.
			style = "";
		}
		return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(title) + "</title><style type=\"text/css\">"
				+ style + "</style></head>\n<body>\n" + body + "</body></html>\n";
	}

	/**
	 * Recursive, so a container inside a container produces a div inside a div. Other items take
	 * their text from Node.getValue, which depends on the value type.
	 */
	protected void append(StringBuilder buf, Node node) {
		String name = node.getConceptName() != null ? node.getConceptName().getMeaning() : "";
		if (node instanceof Container) {
			buf.append("<div class=\"section\"><h2>").append(esc(name)).append("</h2>\n");
			for (Node child : node.children()) {
				append(buf, child);
			}
			buf.append("</div>\n");
		} else {
			buf.append("<p class=\"item\"><span class=\"name\">").append(esc(name)).append("</span>: <span class=\"value\">")
					.append(esc(node.getValue())).append("</span></p>\n");
		}
	}

	protected static String esc(String text) {
		// The ampersand is replaced first so the entities added next are not escaped again: "a<b"
		// becomes "a&lt;b", not "a&amp;lt;b". Null becomes "".
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The report style, /report.css. */
	public String getStyle() throws IOException {
		// Looked up through the Resources class, so the leading slash means the root of the class
		// path.
		InputStream in = Resources.class.getResourceAsStream("/report.css");
		if (in == null) throw new IOException("resource not found: /report.css");
		try {
			return new String(FileUtils.readFile(in), ChS.UTF8);
		} finally {
			in.close();
		}
	}
}
