package com.dalvelia.renderer;

import com.dalvelia.renderer.mem.bi.BIContainer;

import java.awt.image.BufferedImage;

/**
 * One image that several renditions paint parts of; it is published once all parts are there.
 */
public interface SharedContent {

	/** whether the rendition's image may go back to its container */
	boolean doFree(RenderingContent renContent, BIContainer cont);

	boolean isShared(RenderingContent renContent, BufferedImage img);

	boolean isCompleted();

	BufferedImage getImage();

	void publish(String jsonImg);
}
