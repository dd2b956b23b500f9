package com.dalvelia.renderer.tail.pdf;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.dcm4che2.data.Tag;

/**
 * This renderer writes the JSON result (for the frontend).
 * It publishes the PDF binary and passes the resulting URL to the frontend.
 * 
 * It only fills the `ovls` array of the result with some metadata, which is used by appropriate viewing components to 
 * display the PDF.
 */
public class PdfRendererJSON extends PdfRenderer
{
	protected String pdfUrl;
	
	public PdfRendererJSON(Map<String, Object> params, IInstance inst)
	{
		super(params, inst);
	}

	@Override
	protected String getPdfDataRef()
	{
		// Publishes once per renderer; later calls reuse the cached URL.
		if(pdfUrl != null)
		{
			return pdfUrl;
		}

		// Reads the raw PDF bytes from the DICOM Encapsulated Document attribute.
		byte[] pdfData = instance.getDicomObject().getBytes(Tag.EncapsulatedDocument);

		pdfUrl = RenditionPublish.publish(man, pdfData, pdfData.length, RenditionPublish.Type.Pdf, true);
		return pdfUrl;
	}

	@Override
	public BufferedImage createBufferedImage(int width, int height)
	{
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	@Override
	protected void convert(BufferedImage img, RenderingContent renContent)
	{
		// There is no raster to send, as the frontend shows the PDF from the overlay URL.
		renContent.jsonImg = "";
	}
}
