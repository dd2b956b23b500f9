/*
 * Maps a worklist item read from file onto an HL7 order message. It holds a header with a fixed
 * sender, type OMI^O23 and processing ID, and an empty visit segment. The patient, order, timing,
 * request, imaging and custom segments are each filled from the item. The message is then composed
 * and printed.
 */
package com.dalvelia.examples;

import com.dalvelia.hl7.Hl7Message;
import com.dalvelia.hl7.segments.Hl7IPC;
import com.dalvelia.hl7.segments.Hl7MSH;
import com.dalvelia.hl7.segments.Hl7OBR;
import com.dalvelia.hl7.segments.Hl7ORC;
import com.dalvelia.hl7.segments.Hl7PID;
import com.dalvelia.hl7.segments.Hl7PV1;
import com.dalvelia.hl7.segments.Hl7TQ1;
import com.dalvelia.hl7.segments.Hl7ZDS;

import java.util.Date;

import org.dcm4che2.data.DicomObject;

/**
 * Reads a DICOM worklist item and prints the HL7 order message composed from it, one segment a line.
 * Usage: Hl7Example &lt;order.dcm&gt;
 */
public class Hl7Example {

    public static void main(String[] args) throws Exception {
        DicomObject dcm = Host.read(args[0]);

        Hl7MSH msh = new Hl7MSH();
        msh.put(Hl7MSH.SendingApp, "VIEWER");
        msh.putTS(Hl7MSH.MessageTime, new Date());
        msh.put(Hl7MSH.MessageType, "OMI^O23");
        // The current milliseconds serve as control ID, so two runs within one millisecond share
        // it.
        msh.put(Hl7MSH.MessageControlID, Long.toString(System.currentTimeMillis()));
        msh.put(Hl7MSH.ProcessingID, "P");
        Hl7PID pid = new Hl7PID();
        pid.fill(dcm);
        Hl7ORC orc = new Hl7ORC();
        orc.put(Hl7ORC.OrderControl, Hl7ORC.NW);
        orc.put(Hl7ORC.OrderStatus, Hl7ORC.SC_SC);
        orc.fill(dcm);
        Hl7TQ1 tq1 = new Hl7TQ1();
        tq1.fill(dcm);
        Hl7OBR obr = new Hl7OBR();
        obr.fill(dcm);
        Hl7IPC ipc = new Hl7IPC();
        ipc.fill(dcm);
        Hl7ZDS zds = new Hl7ZDS();
        zds.fill(dcm);

        Hl7Message msg = new Hl7Message();
        msg.add(msh);
        msg.add(pid);
        msg.add(new Hl7PV1());
        msg.add(orc);
        msg.add(tq1);
        msg.add(obr);
        msg.add(ipc);
        msg.add(zds);
        // HL7 ends segments with carriage returns; turning them into newlines prints one segment
        // per line.
        System.out.println(msg.compose().replace('\r', '\n'));
    }
}
