/*
 * Hands the PDF to the frontend as a Base64 string in the overlay reference, encoding the
 * encapsulated document once, and draws rendered images straight onto the content's graphics
 * context.
 */
package com.dalvelia.renderer.tail.pdf;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.utils.Base64;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.dcm4che2.data.Tag;

/**
 * This renderer passes the PDF as Base64 encoded data to the frontend.
 */
public class PdfRendererSwing extends PdfRenderer
{
	protected String pdfData64;
	
	public PdfRendererSwing(Map<String, Object> params, IInstance inst)
	{
		super(params, inst);
	}

	@Override
	protected String getPdfDataRef()
	{
		// Cached after the first call, so the encapsulated document is read and encoded only once
		// per renderer.
		if(pdfData64 != null)
		{
			return pdfData64;
		}

		byte[] pdfData = instance.getDicomObject().getBytes(Tag.EncapsulatedDocument);

		pdfData64 = new String(Base64.encode(pdfData));
		return pdfData64;
	}

	@Override
	public BufferedImage createBufferedImage(int width, int height)
	{
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	protected void convert(BufferedImage img, RenderingContent renContent)
	{
		Graphics2D gc = renContent.gc;
		
		gc.drawImage(img, 0, 0, null);
	}
}
