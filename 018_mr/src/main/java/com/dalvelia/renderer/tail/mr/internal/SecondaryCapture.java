/*
 * Produces a secondary capture image for an MR spectro renderer. captureRendition reads the stack
 * and size prepared by doSecondaryCapture, sizes the stack's display, redraws the spectra
 * off-screen through the renderer's resample, optionally paints overlays through render, and
 * compresses the result. For jpeg-exif compression a small live DICOM header is built and
 * embedded.
 */
package com.dalvelia.renderer.tail.mr.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.sc.AbstractSecondaryCapture;
import com.dalvelia.renderer.sc.ExifCompressor;
import com.dalvelia.renderer.tail.mr.MRSpectroRenderer;
import com.dalvelia.renderer.trafo.TrafoStack;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.util.UIDUtils;
import org.json.JSONObject;

public class SecondaryCapture extends AbstractSecondaryCapture {
	
	protected IInstance instance;
	
	protected MRSpectroRenderer ren;
	
	public SecondaryCapture(MRSpectroRenderer ren, IInstance instance) {
		this.instance = instance;
		this.ren = ren;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected byte[] captureRendition(Map<String, Object> params) {
		TrafoStack tStackSecondary =(TrafoStack) params.get("tStack");
		int[] size = (int[]) params.get("size");
		int scWidth = size[0];
		int scHeight = size[1];

		Integer superSampling = (Integer) params.get("supersampling");
		// Multiplies both sides, so 800 by 600 with supersampling 2 becomes 1600 by 1200.
		if (superSampling != null) {
			// Apply super sampling if needed
			scWidth *= superSampling;
			scHeight *= superSampling;
		}
		
		tStackSecondary.resizeDisplay(scWidth, scHeight);

		BufferedImage scImg = new BufferedImage(scWidth, scHeight, BufferedImage.TYPE_INT_RGB);
		ren.resample(scImg, null, scWidth, scHeight, 0, 0);
		
		// Overlays are drawn only when the overlays key is present and onlyRes is absent; the
		// trafomapping lets handlers paint against the capture stack.
		if (params.containsKey("overlays")) {
			RenderingContent renContext = new RenderingContent(true, true);
			renContext.json = new JSONObject();

			renContext.gc = (Graphics2D) scImg.getGraphics();
			
			if (!params.containsKey("onlyRes")) {			
				ren.render(scImg, renContext, 
						(Map<TrafoStack, TrafoStack>) params.get("trafomapping"), params, 0, 0);
			}
		}
		
		// The header is built only for jpeg-exif; every other compression gets null.
		return ExifCompressor.compressData((String) params.get("compression"), scImg, 
				"jpeg-exif".equals(params.get("compression")) ? captureSetLiveDicomHeader(params, new BasicDicomObject()) : null);
	}
	
	@Override
	protected DicomObject captureStandardDicomHeader(Map<String, Object> params, DicomObject dcm) {
		// nothing as yet
		return dcm;
	}
	
	@Override
	protected DicomObject captureSetLiveDicomHeader(Map<String, Object> params, DicomObject sc) {
		// Each call creates a new SOP Instance UID, so two captures never share one.
		sc.putString(Tag.TransferSyntaxUID, VR.UI, UID.ImplicitVRLittleEndian);
		sc.putStrings(Tag.ImageType, VR.CS, new String[]{"DERIVED", "SECONDARY"});
		sc.putString(Tag.SOPInstanceUID, VR.UI, UIDUtils.createUID());
		return sc;
	}
}
