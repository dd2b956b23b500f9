package com.dalvelia.renderer.sc;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;

/**
 * A capture of a view as an image.
 */
public abstract class AbstractSecondaryCapture {

	/**
	 * The capture parameters, completed with the image under "rendition", its size under "size" and
	 * the DICOM header of a secondary capture object under "header".
	 */
	public Map<String, Object> capture(Map<String, Object> params) throws Exception {
		byte[] rendition = captureRendition(params);
		// A copy, so the caller's map is left unchanged; keys "rendition" or "header" in params
		// are overwritten.
		Map<String, Object> ret = new HashMap<String, Object>(params);
		ret.put("rendition", rendition);
		// The subclass fills an empty header and returns the object to store.
		ret.put("header", captureStandardDicomHeader(params, new BasicDicomObject()));
		return ret;
	}

	protected abstract byte[] captureRendition(Map<String, Object> params) throws Exception;

	protected abstract DicomObject captureStandardDicomHeader(Map<String, Object> params, DicomObject dcm);

	protected abstract DicomObject captureSetLiveDicomHeader(Map<String, Object> params, DicomObject dcm);
}
