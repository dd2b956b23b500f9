/*
 * Renders the first page of the instance's encapsulated PDF into a compressed image for secondary
 * capture. The constructor parses the document; getOriginalSize reads the first page's crop box,
 * and captureRendition scales that page to fit the requested size and then closes the document, so
 * getOriginalSize must come before capturing.
 */
package com.dalvelia.renderer.tail.pdf.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.sc.AbstractSecondaryCapture;
import com.dalvelia.renderer.sc.ExifCompressor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class SecondaryCapture
extends AbstractSecondaryCapture
{
	protected IInstance instance;
	/**
	 * Parsed in the constructor and closed at the end of captureRendition, so one object serves a
	 * single capture.
	 */
	protected PDDocument document;

	public SecondaryCapture(IInstance instance)
	throws Exception
	{
		this.instance = instance;
		
		document = PDDocument.load(new ByteArrayInputStream(instance.getDicomObject().getBytes(Tag.EncapsulatedDocument)));
	}
	
	public int[] getOriginalSize()
	{
		List<PDPage> pdPages = document.getDocumentCatalog().getAllPages();
		
		if(pdPages != null && !pdPages.isEmpty())
		{
			// extract first page
			PDPage pdPage = pdPages.get(0);

			PDRectangle pdBox = pdPage.findCropBox();

			return new int[]{Math.round(pdBox.getWidth()),
				Math.round(pdBox.getHeight())};
		}
		
		// With no pages the size is {0, 0}.
		return new int[2];
	}

	@Override
	protected byte[] captureRendition(Map<String, Object> params)
	throws Exception
	{
		List<PDPage> pdPages = document.getDocumentCatalog().getAllPages();
		
		int[] size = (int[])params.get("size");
		int wi = size[0];
		int hi = size[1];
		
		BufferedImage scImg = null;

		if(pdPages != null && !pdPages.isEmpty())
		{
			// extract first page
			PDPage pdPage = pdPages.get(0);
			
			PDRectangle pdBox = pdPage.findCropBox();

			// calculate scale to fit (always maintain aspect ratio, always fit to most constraining axis)
			float wiOrig = Math.round(pdBox.getWidth());
			float hiOrig = Math.round(pdBox.getHeight());
			float wiScale = wi / wiOrig;
			float hiScale = hi / hiOrig;
			// The smaller factor fits the page inside both bounds: a 612x792 crop box into 306x600
			// gives 0.5 and about 0.76, so 0.5 is used.
			float scale = Math.min(wiScale, hiScale);

			// PDF units are 1/72 inch, so rendering at 72 times the scale in dpi yields the page
			// scaled by that factor; 0.5 gives 36 dpi.
			scImg = pdPage.convertToImage(BufferedImage.TYPE_INT_RGB, Math.round(72f * scale));
		}
		else
		{
			scImg = new BufferedImage(wi, hi, BufferedImage.TYPE_INT_RGB);
		}
		
		document.close();
		
		return ExifCompressor.compressData((String)params.get("compression"),
				scImg,
				"jpeg-exif".equals(params.get("compression")) ?
						captureSetLiveDicomHeader(params, new BasicDicomObject())
						: null);
	}

	@Override
	protected DicomObject captureStandardDicomHeader(Map<String, Object> params, DicomObject dcm)
	{
		return null;
	}
	
	@Override
	protected DicomObject captureSetLiveDicomHeader(Map<String, Object> params, DicomObject dcm)
	{
		return null;
	}
}
