/*
 * Renders spectra into an ARGB image and hands them to Swing painting: convert draws the finished
 * image at the origin of the graphics context carried in the rendering content.
 */
package com.dalvelia.renderer.tail.mr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.RenderingContent;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;

public class MRSpectroRendererSwing extends MRSpectroRenderer {

	public MRSpectroRendererSwing(IInstance instance, Map<String, Object> params) {
		super(instance, params);
	}

	@Override
	public BufferedImage createBufferedImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	
	@Override
	protected void convert(final BufferedImage img, RenderingContent renContent) {
		Graphics gc = renContent.gc;
		gc.drawImage(img, 0, 0, null);
	}
}
