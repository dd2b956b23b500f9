/*
 * Renderer variant that draws into RGB images, encodes them as JPEG, publishes the bytes as the
 * image of the rendering content and writes the JSON response. Any failure while encoding or
 * publishing is printed and swallowed, so the JSON image stays unset for that pass.
 */
package com.dalvelia.renderer.tail.sr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.JSONResponse;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class SRRendererJSON extends SRRenderer {
	public SRRendererJSON( final Map<String, Object> params, final IInstance inst ){
		super( params, inst );
	}

	public BufferedImage createBufferedImage( final int width, final int height ){
		// No alpha channel, as the image is later written as JPEG.
		return new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
	}
	
	@Override
	protected void convert( final BufferedImage img, final RenderingContent renContent ){
		try{
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			ImageIO.write( img, "jpeg", output );
			// The buffer length is passed along with the array so the whole JPEG is published.
			final byte[] jpegBuffer = output.toByteArray();
			renContent.jsonImg = RenditionPublish.publish( man, jpegBuffer, jpegBuffer.length );
			JSONResponse.writeResponse( renContent.json, null, null, getRendererId(), null );
		}catch( final Throwable th ){
			th.printStackTrace();
		}
	}
}
