/*
 * Helpers shared by the example programs. They build a parameter map for a display set on channel
 * 0, read a whole DICOM file, send a named event synchronously to a path and link a renderer pair.
 */
package com.dalvelia.examples;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IUpstream;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;

/**
 * What the examples do in the host's place: renderer parameters, DICOM files, events, chain links.
 */
public class Host {

    /** the renderer parameters of the display set of channel 0 */
    static Map<String, Object> params(int dsNr, String quality) {
        // The display set number goes into a data set of its own, stored under "ds"; quality may
        // be null.
        DicomObject ds = new BasicDicomObject();
        ds.putInt(Tag.DisplaySetNumber, VR.US, dsNr);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ds", ds);
        params.put("chan", "0");
        params.put("quality", quality);
        return params;
    }

    static DicomObject read(String file) throws Exception {
        DicomInputStream in = new DicomInputStream(new File(file));
        DicomObject dcm = in.readDicomObject();
        in.close();
        return dcm;
    }

    static IResultInfo send(EventManager man, String name, Object payload, String path) {
        // Looks the event id up by name on each call, then returns the synchronous result of
        // sending to the path.
        IEvent e = man.createEvent(EventManager.getEventId(name));
        e.setPayload(payload);
        e.setDestination(null, path);
        return e.sendSync();
    }

    /**
     * Both directions are set, so each end of the chain can reach the other.
     */
    static void link(IUpstream up, IDownstream down) {
        up.add(down);
        down.set(up);
    }
}
