/*
 * Renderer variant that draws into ARGB images and copies each one onto the Graphics2D carried by
 * the rendering content, at the origin.
 */
package com.dalvelia.renderer.tail.sr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.RenderingContent;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

public class SRRendererSwing extends SRRenderer {
	public SRRendererSwing( final Map<String, Object> params, final IInstance inst ){
		super( params, inst );
	}

	public BufferedImage createBufferedImage( final int width, final int height ){
		return new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
	}
	
	@Override
	protected void convert( final BufferedImage img, final RenderingContent renContent ){
		final Graphics2D gc = renContent.gc;
		gc.drawImage( img, 0, 0, null );
	}
}
