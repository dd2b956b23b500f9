/*
 * Builds an HL7 message from a DICOM worklist item: an MSH with only its message type set,
 * followed by PID, TQ1, OBR and IPC segments, each filled from the same dataset. The composed text
 * is compared with one expected string. Two encodings of the same item must produce identical
 * output, with segments separated by carriage returns.
 */
package com.dalvelia.hl7;

import static org.junit.Assert.assertEquals;

import com.dalvelia.hl7.segments.Hl7IPC;
import com.dalvelia.hl7.segments.Hl7MSH;
import com.dalvelia.hl7.segments.Hl7OBR;
import com.dalvelia.hl7.segments.Hl7PID;
import com.dalvelia.hl7.segments.Hl7TQ1;

import java.io.File;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;
import org.junit.Test;

public class Hl7MessageTest {

    static String compose(String file) throws Exception {
        // The whole object is read and the stream closed before any segment reads from it.
        DicomInputStream in = new DicomInputStream(new File(file));
        DicomObject dcm = in.readDicomObject();
        in.close();
        Hl7Message msg = new Hl7Message();
        Hl7MSH msh = new Hl7MSH();
        msh.put(Hl7MSH.MessageType, "OMI^O23");
        // The segments appear in the expected string in the order they are added here.
        msg.add(msh);
        Hl7PID pid = new Hl7PID();
        pid.fill(dcm);
        msg.add(pid);
        Hl7TQ1 tq1 = new Hl7TQ1();
        tq1.fill(dcm);
        msg.add(tq1);
        Hl7OBR obr = new Hl7OBR();
        obr.fill(dcm);
        msg.add(obr);
        Hl7IPC ipc = new Hl7IPC();
        ipc.fill(dcm);
        msg.add(ipc);
        return msg.compose();
    }

    @Test
    public void messageFromWorklistItem() throws Exception {
        // Values that contain HL7 delimiters come out escaped: \S\ stands for ^, \F\ for | and \R\
        // for ~.
        String expected = "MSH|^~\\&|||||||OMI^O23|||2.5||||||UNICODE UTF-8\r"
                + "PID|1||PAT\\S\\001||Doe^Jane||19760904|F\r"
                + "TQ1|||||||20240105143000\r"
                + "OBR|1||||||||||||||||||RP\r"
                + "IPC|ACC\\F\\4711|RP|1.2.826.0.1.3680043.9.7433.1.1|SPS\\R\\1|MR|KNEE1^Knee\\S\\routine^LOCAL\r";
        // implicit VR with sequences of undefined length, and explicit VR with defined lengths
        assertEquals(expected, compose("src/test/resources/order-implicit.dcm"));
        assertEquals(expected, compose("../examples/data/order.dcm"));
    }
}
