/*
 * Renders spectra into an RGB image and publishes it as JPEG: convert encodes the image with
 * ImageIO, passes the bytes to RenditionPublish, stores the returned value as the content's image,
 * then writes the JSON response for this renderer. Any failure is printed and rethrown as
 * IllegalStateException.
 */
package com.dalvelia.renderer.tail.mr;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.JSONResponse;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class MRSpectroRendererJSON extends MRSpectroRenderer {
	
	public MRSpectroRendererJSON(IInstance instance, Map<String, Object> params) {
		super(instance, params);
	}
	
	@Override
	public BufferedImage createBufferedImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); 
	}
	
	@Override
	protected void convert(final BufferedImage img, RenderingContent renContent) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpeg", out);
			byte[] jpegBuffer = out.toByteArray();

			renContent.jsonImg = RenditionPublish.publish(man, jpegBuffer, jpegBuffer.length);

			JSONResponse.writeResponse(renContent.json, null, null, getRendererId(), null);
		} catch (Throwable th) {
			th.printStackTrace();
			throw new IllegalStateException("conversion failed", th);
		}
	}
	
}
