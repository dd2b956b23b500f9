/*
 * Finds runtime objects through plugin.xml files. extensions() parses every plugin.xml the class
 * loader can find into one cached list of extension elements, once per process.
 * createExtensionsMap walks the direct child elements of each extension whose point attribute
 * matches and lets an IOSGIHandler turn each one into a key and a value; createExecutables is the
 * case where the value is a new instance of the "class" attribute.
 */
package com.dalvelia.osgi;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The registry: every plugin.xml on the class path, Eclipse style
 * ({@code <plugin><extension point="ID"><element .../></extension></plugin>}).
 */
public class OSGIFactory {

	/**
	 * Null until the first successful extensions() call, then fixed for the life of the process.
	 */
	protected static List<Element> extensions;

	static ClassLoader loader() {
		return OSGIFactory.class.getClassLoader();
	}

	/** The runtime objects of the elements declared for the extension point, by their keys. */
	public static <K, V> Map<K, V> createExtensionsMap(String point, IOSGIHandler<K, V> handler) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		for (Element ext : extensions()) {
			// DOM getAttribute answers "" for a missing attribute, which matches no point given by
			// a caller.
			if (point.equals(ext.getAttribute("point"))) {
				// Only direct child elements count; text and comment nodes are skipped.
				for (Node n = ext.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						OSGIAccess access = new OSGIAccess((Element) n);
						// A duplicate key replaces the earlier value, but createRuntime has
						// already run for both elements.
						map.put(handler.getKey(access), handler.createRuntime(access));
					}
				}
			}
		}
		return map;
	}

	/** The instances of the classes (attribute "class") declared for the extension point, by the key attribute. */
	public static <T> Map<String, T> createExecutables(String point, final String keyAttribute) {
		return createExtensionsMap(point, new IOSGIHandler<String, T>() {
			@Override
			public String getKey(OSGIAccess access) {
				return access.getAttribute(keyAttribute);
			}

			@Override
			@SuppressWarnings("unchecked")
			public T createRuntime(OSGIAccess access) {
				return (T) access.createExecutable("class");
			}
		});
	}

	protected static synchronized List<Element> extensions() {
		if (extensions != null) return extensions;
		List<Element> found = new ArrayList<Element>();
		try {
			Enumeration<URL> urls = loader().getResources("plugin.xml");
			while (urls.hasMoreElements()) {
				InputStream in = urls.nextElement().openStream();
				try {
					// getElementsByTagName finds extension elements at any depth of each file.
					NodeList exts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
					for (int i = 0; i < exts.getLength(); i++) {
						found.add((Element) exts.item(i));
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception x) {
			// Any failure aborts the whole load and leaves the cache null, so the next call reads
			// every file again.
			throw new IllegalStateException("cannot read plugin.xml", x);
		}
		return extensions = found;
	}
}
