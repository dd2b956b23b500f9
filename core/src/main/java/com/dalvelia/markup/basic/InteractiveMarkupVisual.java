/*
 * Base of the visuals of an interactive markup; it holds the markup and finds or makes the overlay
 * array of a view's content.
 */
package com.dalvelia.markup.basic;

import com.dalvelia.markup.markups.IMarkupVisual;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveMarkupVisual<T extends InteractiveMarkup> implements IMarkupVisual {

	protected final T markup;

	public InteractiveMarkupVisual(T markup) {
		this.markup = markup;
	}

	/** The content's overlay array "ovls", made when absent. */
	protected JSONArray assureContainer(JSONObject content) {
		// optJSONArray answers null both when "ovls" is missing and when it holds something other
		// than an array; in either case a new empty array is put.
		JSONArray overlays = content.optJSONArray("ovls");
		if (overlays == null) content.put("ovls", overlays = new JSONArray());
		return overlays;
	}
}
