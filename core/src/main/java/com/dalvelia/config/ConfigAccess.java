/*
 * getConfig reads config.json under the product location again on every call and wraps its root.
 * find walks a dotted path below the wrapped node, and the other methods convert what it finds.
 * Objects and arrays become new nodes, plain values become text, and arrays of values become
 * string arrays.
 */
package com.dalvelia.config;

import com.dalvelia.common.servlets.Product;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The configuration: {@code <product location>/config.json}, read on each access; a missing file is
 * an empty tree.
 */
public class ConfigAccess implements IConfig {

	/**
	 * Holds a JSONObject or JSONArray, or any element value when the node comes from getChildren.
	 */
	protected final Object node;

	protected ConfigAccess(Object node) {
		this.node = node;
	}

	public static IConfig getConfig() {
		Path file = Paths.get(Product.getInstance().getLocation(), "config.json");
		try {
			// A missing file gives an empty object, so every lookup answers null.
			return new ConfigAccess(Files.exists(file) ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : new JSONObject());
		} catch (IOException x) {
			// A file that exists but can't be read is not treated as empty; the failure is raised
			// with the file's path.
			throw new IllegalStateException("cannot read " + file, x);
		}
	}

	protected Object find(String path) {
		Object n = node;
		// Object keys are looked up by name, and array positions only by all-digit keys. For
		// example, "servlets.access.0" is the first element of that array. A key that meets a
		// plain value, or a non-numeric key on an array, ends the walk with null.
		for (String key : path.split("\\.")) {
			if (n instanceof JSONObject) n = ((JSONObject) n).opt(key);
			else if (n instanceof JSONArray && key.matches("\\d+")) n = ((JSONArray) n).opt(Integer.parseInt(key));
			else return null;
		}
		return n;
	}

	@Override
	public IConfig getConfig(String path) {
		Object n = find(path);
		return n instanceof JSONObject || n instanceof JSONArray ? new ConfigAccess(n) : null;
	}

	@Override
	public Iterator<? extends IConfig> getChildren() {
		List<ConfigAccess> children = new ArrayList<ConfigAccess>();
		if (node instanceof JSONObject) {
			for (String key : ((JSONObject) node).keySet()) children.add(new ConfigAccess(((JSONObject) node).get(key)));
		} else if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) children.add(new ConfigAccess(o));
		}
		return children.iterator();
	}

	@Override
	public String getString(String path) {
		Object n = find(path);
		// A JSON null counts as no value. Numbers and booleans come back as text, so false gives
		// "false".
		return n == null || n instanceof JSONObject || n instanceof JSONArray || n == JSONObject.NULL ? null : n.toString();
	}

	@Override
	public String[] getStrings(String path) {
		Object n = find(path);
		if (!(n instanceof JSONArray)) return null;
		String[] values = new String[((JSONArray) n).length()];
		// Elements are turned to text one by one, so nested objects come out as JSON text and a
		// JSON null comes out as "null".
		for (int i = 0; i < values.length; i++) values[i] = ((JSONArray) n).get(i).toString();
		return values;
	}
}
