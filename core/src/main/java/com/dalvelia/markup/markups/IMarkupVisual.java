package com.dalvelia.markup.markups;

import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.util.Map;

import org.json.JSONObject;

/**
 * A markup in one view: its overlay entries and its drawing in 2D and 3D views.
 */
public interface IMarkupVisual {

	void meta2d(JSONObject content);

	/**
	 * trafoMap may be null; StateMapper.mapTrafoStack then keeps each stack as it is.
	 */
	void paint2d(Graphics2D gc, JSONObject content, Map<TrafoStack, TrafoStack> trafoMap, Map<String, Object> params, int xDisplace, int yDisplace);

	void paint3d(Graphics2D gc, JSONObject content, Map<TrafoStack, TrafoStack> trafoMap, Map<String, Object> params, int xDisplace, int yDisplace);
}
