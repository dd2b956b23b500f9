package com.dalvelia.ui;

import java.util.HashMap;

/**
 * What a widget is built from and what it shows: values by name (channel "chan", display set
 * "dsNr", ...).
 */
public class WidgetDescr extends HashMap<String, Object> {

	/**
	 * Serializing the map needs every value to be serializable.
	 */
	private static final long serialVersionUID = 1L;
}
