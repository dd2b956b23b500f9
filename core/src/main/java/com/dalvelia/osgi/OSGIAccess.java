package com.dalvelia.osgi;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of an extension in a plugin.xml.
 */
public class OSGIAccess {

	protected final Element element;

	public OSGIAccess(Element element) {
		this.element = element;
	}

	/** The attribute's value, null when it is absent or empty. */
	public String getAttribute(String name) {
		String value = element.getAttribute(name);
		// DOM answers "" for a missing attribute, so missing and empty both give null.
		return value.isEmpty() ? null : value;
	}

	public OSGIAccess[] getChildren(String name) {
		List<OSGIAccess> children = new ArrayList<OSGIAccess>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Direct children only, in document order; text and comment nodes are skipped.
			if (n instanceof Element && n.getNodeName().equals(name)) children.add(new OSGIAccess((Element) n));
		}
		return children.toArray(new OSGIAccess[0]);
	}

	/** A new instance of the class named by the attribute. */
	public Object createExecutable(String attribute) {
		try {
			// Loaded and initialized through the factory's loader; the class needs a no-argument
			// constructor.
			return Class.forName(getAttribute(attribute), true, OSGIFactory.loader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException x) {
			throw new IllegalStateException("cannot create " + getAttribute(attribute), x);
		}
	}
}
