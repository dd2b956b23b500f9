package com.dalvelia.ui;

import com.dalvelia.renderer.IRenderer;

import java.util.Map;

/**
 * A tile showing a renderer.
 */
public interface IIbxTileWidget {

	IRenderer getRenderer();

	/** the renderer's secondary capture with the parameters */
	Map<String, Object> screenCapture(Map<String, Object> params);

	/** the renderer's width and height */
	int[] determineSize();
}
