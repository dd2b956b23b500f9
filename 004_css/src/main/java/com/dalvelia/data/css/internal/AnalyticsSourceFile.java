/*
 * Reads one analysis run from a directory, with all file reading done in the constructor. The
 * acquisition context comes from acq.dcm or, if that file is absent, from acq.jsn converted to
 * DICOM. msg.jsn holds an array of result objects, each with an id and a type. msg.dcm, when
 * present, is a prior structured report that the loader merges with the new one. The getters only
 * return this stored state.
 */
package com.dalvelia.data.css.internal;

import com.dalvelia.dicom.util.DcmUtils;
import com.dalvelia.utils.file.FileUtils;
import com.dalvelia.utils.string.ChS;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsSourceFile implements IAnalyticsSource {
	protected JSONArray results = new JSONArray();
	protected Map<String, JSONObject> resultLookup = new HashMap<String, JSONObject>();
	protected DicomObject acqInfo;
	protected DicomObject srInst;
	
	public  AnalyticsSourceFile(String url) 
	throws IOException {
		// DICOM wins; acq.jsn is only read when acq.dcm does not exist.
		File acq = new File(url + File.separatorChar + "acq.dcm");
		if (acq.exists()) {
			DicomInputStream dIn = new DicomInputStream(acq);
			try {
				acqInfo = dIn.readDicomObject();
			} finally {
				dIn.close();
			}
		}
		else {
			acq = new File(url + File.separatorChar + "acq.jsn");
    		JSONObject acqContent = new JSONObject(new String(FileUtils.readFile(acq), ChS.UTF8));
    		acqInfo = DcmUtils.toDcm(acqContent);
		}

		File msg = new File(url + File.separatorChar + "msg.jsn");
		JSONArray msgContent = new JSONArray(new String(FileUtils.readFile(msg), ChS.UTF8));
		for (int i=0; i<msgContent.length(); ++i) {
			JSONObject content = msgContent.getJSONObject(i);
			final String id = content.getString("id");
			final String ty = content.getString("type");
			// The results list keeps only id and type summaries, and the full object is kept in
			// the lookup. With duplicate ids both summaries are listed, but both resolve to the
			// last object read.
			results.put(new JSONObject().put("id", id).put("type", ty));
			resultLookup.put(id, content);
		}
		
		File sr = new File(url + File.separator + "msg.dcm");
		// srInst stays null without msg.dcm, and CssLoader then skips merging with an existing
		// report.
		if (sr.exists()) {
			DicomInputStream dIn = new DicomInputStream(sr);
			try {
				srInst = dIn.readDicomObject();
			} finally {
				dIn.close();
			}
		}
	}

	@Override
	public JSONArray getResults() {
		return results;
	}

	@Override
	public JSONObject getResult(String id) {
		// Returns null for an id that was not in msg.jsn.
		return resultLookup.get(id);
	}

	@Override
	public DicomObject getAcquisitionContext() {
		return acqInfo;
	}

	@Override
	public DicomObject getExistingSR() {
		return srInst;
	}
}
