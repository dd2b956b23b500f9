/*
 * Gets analysis results over HTTP or HTTPS: the result list from url + "/results" and each result
 * from url + "/results/" + id. The acquisition context is not fetched but built locally with new
 * UIDs, fixed patient attributes and the current time. No prior structured report is offered, so
 * nothing is merged.
 */
package com.dalvelia.data.css.internal;

import com.dalvelia.data.util.HttpsLoadingUtils;
import com.dalvelia.thirdparty.dcm4che2.VaUIDUtils;
import com.dalvelia.utils.file.FileUtils;
import com.dalvelia.utils.string.ChS;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsSourceWebservice implements IAnalyticsSource {
	/**
	 * Read timeout of 60 s; going past it throws SocketTimeoutException, which the handler reports
	 * as a timed-out request.
	 */
	public static final int ReadTimeout = 60*1000;
	
    protected String url;
    
	public AnalyticsSourceWebservice(String url) {
		this.url = url;
	}

	@Override
	public JSONArray getResults() 
	throws IOException {
		return new JSONArray(getContent("/results"));
	}

	@Override
	public JSONObject getResult(String id) 
	throws IOException {
		return new JSONObject(getContent("/results/" + id));
	}
	
	@Override
	public DicomObject getAcquisitionContext() {
		DicomObject sty = new BasicDicomObject();
		sty.putString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.9.1.2"); //NON-NLS
		// New UIDs are made on every call, so each call describes a separate study and instance;
		// CssLoader calls this once per load.
		sty.putString(Tag.StudyInstanceUID, VR.UI, VaUIDUtils.createUID());
		sty.putString(Tag.PatientID, VR.LO, "PAT_CSS_ID");
		sty.putString(Tag.PatientName, VR.PN, "Doe^John"); //NON-NLS
		sty.putString(Tag.PatientSex, VR.CS, "M");
		sty.putDate(Tag.PatientBirthDate, VR.DA, new GregorianCalendar(1976, 9-1, 4).getTime()); //NON-NLS
		
		Date styDate = new Date();
		sty.putDate(Tag.StudyDate, VR.DA, styDate);
		sty.putDate(Tag.StudyTime, VR.TM, styDate);
		// Set to the current time, so marker offsets in AETFormatsConverter are measured from the
		// moment this method runs.
		sty.putDate(Tag.AcquisitionDateTime, VR.DT, styDate);
		sty.putString(Tag.SOPInstanceUID, VR.UI, VaUIDUtils.createUID());
		sty.putString(Tag.SeriesInstanceUID, VR.UI, VaUIDUtils.createUID());
		
		return sty;
	}

	
	
	protected String getContent(final String path) 
	throws IOException {
		// The path is simply appended, so a base url ending in "/" gives a double slash.
		URL u = new URL(url + path);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestProperty("Connection", "Keep-Alive"); //NON-NLS
		// SSL validation and client certificates are configured through the named settings, which
		// are shared with the wado loading code.
		HttpsLoadingUtils.checkSuppress(conn, "dicom.wado.doSSLvalidation"); //NON-NLS
		HttpsLoadingUtils.checkCertificate(conn, "dicom.wado.ksLoc", "dicom.wado.ksPwd"); //NON-NLS
		
		conn.setReadTimeout(ReadTimeout);
		// Host lookup and connect failures come out here as UnknownHostException or
		// ConnectException, which the handler turns into specific messages.
		conn.connect();
		
		InputStream in = conn.getInputStream();
		// The whole response body is read into memory and decoded as UTF-8.
		return new String(FileUtils.readFile(in), ChS.UTF8);
	}

	@Override
	public DicomObject getExistingSR() {
		return null;
	}
}
