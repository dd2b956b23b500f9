/*
 * Downloads one DICOM object per URL over HTTP and merges it into the data root. The two loadData
 * variants differ only in how they authenticate the connection, by cookie or by a Basic
 * authorization header. Both then share load, which connects with a read timeout, optionally
 * copies the stream through a dump handler, parses the DICOM object with its stream data, and
 * registers the resulting instances with their study and series.
 */
package com.dalvelia.data.owncloud;

import com.dalvelia.data.DataLoader;
import com.dalvelia.data.DumpHandler;
import com.dalvelia.data.util.HttpsLoadingUtils;
import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;
import com.dalvelia.dicom.util.DcmLoad;
import com.dalvelia.event.EventManager;
import com.dalvelia.utils.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;

public class OwnCloudLoader {


	/**
	 * Read timeout in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	protected static final int ReadTimeout = 60 * 1000;

	protected IRoot dataRoot;


	public OwnCloudLoader(IRoot dataRoot) {
		this.dataRoot = dataRoot;
	}

	public List<IInstance> loadData(String url, String passphrase, String passkey, String passval, DumpHandler dumpHandler, int progrCurr, int progrTotal) throws Exception
	{
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();

		// Browser-style request headers sent with the share download.
		conn.setRequestProperty("authority", "data-share.example");
		conn.setRequestProperty("upgrade-insecure-requests", "1");
		conn.setRequestProperty("sec-fetch-mode", "navigate");
		conn.setRequestProperty("sec-fetch-user", "?1");
		conn.setRequestProperty("sec-fetch-site", "same-origin");

		// Public share access: session passphrase plus one additional cookie
		conn.setRequestProperty("cookie", "oc_sessionPassphrase="+passphrase+"; "+passkey+"="+passval);

		return load(conn, dumpHandler);
	}
	
	public List<IInstance> loadData(String url, String usr, String pwd, DumpHandler dumpHandler, int progrCurr, int progrTotal) throws Exception
	{
	    // Example: user "a" and password "b" are joined as "a:b" before encoding for the Basic
	    // header.
	    String auth = Base64.encodeString(usr+":"+pwd);
	    
	    url = url.replaceAll(" ", "%20"); //Escape whitespaces if any
	    
	    URL u = new URL(url);
	    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
	    conn.setRequestProperty("authorization", "Basic "+auth);
	    return load(conn, dumpHandler);
	}

	/**
	 * Does nothing; each download closes its own stream inside load.
	 */
	public void finish() {}

	/**
	 * Connects with the share's certificate check and reads the answer; the stream is closed
	 * afterwards.
	 */
	protected List<IInstance> load(HttpURLConnection conn, DumpHandler dumpHandler) throws Exception
	{
		HttpsLoadingUtils.checkSuppress(conn, "dicom.owncloud.doSSLvalidation");
		conn.setReadTimeout(ReadTimeout);
		conn.connect();

		InputStream in = conn.getInputStream();
		try
		{
			return load(in, dumpHandler);
		}
		finally
		{
			in.close();
		}
	}


	protected List<IInstance> load(InputStream in, DumpHandler dumpHandler) throws Exception
	{
		//First: Read to memory
		InputStream source = in;
		DumpHandler.DumpStream dumpStream = null;
		if (dumpHandler != null)
		{
			// The dump stream wraps the source so bytes are recorded as they are parsed; it is
			// closed only after a successful read, together with the parsed object.
			dumpStream = dumpHandler.createDumpStream(this, source);
			source = dumpStream;
		}
		DicomInputStream di = DcmLoad.createInStream(source);
		DicomObject dcm = di.readDicomObject();
		DicomStreamData dsd = DcmLoad.createDicomStreamData(dcm, di);
		// Reads the rest of the stream into the stream data while it is still open; the caller
		// closes it afterwards.
		dsd.read(di);
		if (dumpHandler != null) dumpHandler.closeDumpStream(dumpStream, dcm);

		//Second: Process DICOM data we have in memory
		List<IInstance> insts = DataBuilder.createIInstance(dcm);
		IStudy sy = DataBuilder.mergeLWStudyInst(dataRoot, insts);
		// The series is looked up by the object's Series Instance UID within the merged study, so
		// pixel handling attaches to that series.
		ISeries se = sy.getSeries(dcm.getString(Tag.SeriesInstanceUID));
		DataLoader.handlePixelData(EventManager.getInstance(), se, dcm, dsd);
		DataBuilder.selectLWStudyInst(dataRoot, insts);
		return insts;
	}
}
