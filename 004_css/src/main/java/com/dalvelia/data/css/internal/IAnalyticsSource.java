/*
 * Supplies one analysis run to the loader: result summaries with ids, the full result for each id,
 * the acquisition DICOM, and an optional prior report.
 */
package com.dalvelia.data.css.internal;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.json.JSONArray;
import org.json.JSONObject;

public interface IAnalyticsSource {

	public JSONArray getResults()
	throws IOException;
	
	public DicomObject getAcquisitionContext()
	throws IOException;
	
	public JSONObject getResult(final String id)
	throws IOException;
	
	public DicomObject getExistingSR();
}
