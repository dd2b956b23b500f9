/*
 * Downloads a zip archive over HTTP and unpacks it into memory. Each non-empty entry is read as a
 * DICOM object, its instances are merged into the shared data root, and its pixel data is passed
 * on to the matching series. loadData opens the connection and closes the stream, while load does
 * the parsing, and finish does nothing.
 */
package com.dalvelia.data.amazon.internal;

import com.dalvelia.data.DataLoader;
import com.dalvelia.data.DumpHandler;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.ISeries;
import com.dalvelia.dicom.IStudy;
import com.dalvelia.dicom.util.DcmLoad;
import com.dalvelia.event.EventManager;
import com.dalvelia.utils.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;

public class AmazonLoader {

    protected IRoot dataRoot;
    /**
     * Sixty thousand milliseconds; a read that stalls this long throws SocketTimeoutException,
     * which the handler reports as a timeout.
     */
    protected static final int ReadTimeout = 1 * 60 * 1000;

    public AmazonLoader (IRoot dataRoot) {
        this.dataRoot = dataRoot;
    }

    public List<IInstance> loadData (String url, DumpHandler dumpHandler, int progrCurr, int progrTotal) throws Exception {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setReadTimeout(ReadTimeout);
        conn.connect();

        // An HTTP error status makes getInputStream throw, with FileNotFoundException for a
        // not-found resource, before any parsing starts.
        InputStream in = conn.getInputStream();
        try {
            return load(in, dumpHandler);
        } finally {
            in.close();
        }
    }

    protected List<IInstance> load (InputStream in, DumpHandler dumpHandler) throws Exception {
        Map<String, byte[]> content = new HashMap<String, byte[]>();
        // The whole archive is held in memory at once, and HashMap iteration does not follow the
        // order of the entries in the archive.
        FileUtils.unzip(in, content);

        List<IInstance> allInsts = new ArrayList<IInstance>(100);
        Iterator<Map.Entry<String, byte[]>> itr = content.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, byte[]> entry = itr.next();
            byte[] cont = entry.getValue();
            // Zero-length entries are skipped before any stream is created.
            if (cont.length == 0) continue;

            try {
                ByteArrayInputStream bIn = new ByteArrayInputStream(cont);
                DicomInputStream di = DcmLoad.createInStream(bIn);
                DicomObject dcm = di.readDicomObject();
                // The stream data is built from the header just read and then reads the rest of
                // the same stream, so these three steps must keep this order.
                DicomStreamData dsd = DcmLoad.createDicomStreamData(dcm, di);
                dsd.read(di);

                List<IInstance> insts = DataBuilder.createIInstance(dcm);
                // Merging comes first, so the returned study can be searched for the object's
                // series by SeriesInstanceUID.
                IStudy sy = DataBuilder.mergeLWStudyInst(dataRoot, insts);
                ISeries se = sy.getSeries(dcm.getString(Tag.SeriesInstanceUID));
                DataLoader.handlePixelData(EventManager.getInstance(), se, dcm, dsd);
                allInsts.addAll(insts);
            } catch (Throwable th ) {
                // entries that cannot be read as DICOM, merged or given their pixel data are skipped
            }
        }

        // Selection runs once over the instances of this archive, and only entries that passed
        // every step are included.
        DataBuilder.selectLWStudyInst(dataRoot, allInsts);
        return allInsts;
    }

    public void finish () { }
}
