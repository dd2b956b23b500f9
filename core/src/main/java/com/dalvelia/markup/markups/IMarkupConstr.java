package com.dalvelia.markup.markups;

import com.dalvelia.markup.layer.IMarkupLayer;

/**
 * Makes markups of one kind; registered by the attribute "name", e.g. Markup.Whiteboard.
 */
public interface IMarkupConstr {

	String ExtPt = "com.dalvelia.markup.Markup";

	/**
	 * params is the createMarkup payload with the name first; MarkupHandler passes a null layer.
	 */
	IMarkup createMarkup(int uid, Object[] params, IMarkupLayer layer);
}
