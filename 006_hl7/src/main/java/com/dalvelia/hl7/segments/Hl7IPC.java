package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7IPC extends Hl7Segment {

    public static final int AccessionIdentifier = 1;
    public static final int RequestedProcedureID = 2;
    public static final int StudyInstanceUID = 3;
    public static final int ScheduledProcedureStepID = 4;
    public static final int Modality = 5;
    public static final int ProtocolCode = 6;
    public static final int ScheduledStationName = 7;
    public static final int ScheduledProcedureStepLoc = 8;
    public static final int ScheduledStationAET = 9;
    
    public Hl7IPC() {
        super("IPC");
    }
    
    public void fill(DicomObject dcm) {
        if(dcm.containsValue(Tag.AccessionNumber))
            put(AccessionIdentifier, escape(dcm.getString(Tag.AccessionNumber)));
        if(dcm.containsValue(Tag.RequestedProcedureID))
            put(RequestedProcedureID, escape(dcm.getString(Tag.RequestedProcedureID)));
        if(dcm.containsValue(Tag.StudyInstanceUID))
            put(StudyInstanceUID, escape(dcm.getString(Tag.StudyInstanceUID)));
        if(dcm.containsValue(Tag.Modality))
            put(Modality, escape(dcm.getString(Tag.Modality)));
        DicomElement spss = dcm.get(Tag.ScheduledProcedureStepSequence);
        // Without a scheduled step item, the step ID and protocol code stay unset.
        if(spss==null || spss.isEmpty())
            return;
        DicomObject sps = spss.getDicomObject();
        if(sps.containsValue(Tag.ScheduledProcedureStepID))
            put(ScheduledProcedureStepID, escape(sps.getString(Tag.ScheduledProcedureStepID)));
        DicomElement pcs = sps.get(Tag.ScheduledProtocolCodeSequence);
        // The protocol code is built as value^meaning^scheme from the first code item; escape
        // turns a missing part into an empty string so the positions hold, e.g. value A1, no
        // meaning and scheme DCM give A1^^DCM.
        if(pcs!=null && !pcs.isEmpty()) {
            DicomObject pc = pcs.getDicomObject();
            put(ProtocolCode, 
                escape(pc.getString(Tag.CodeValue))+"^"+
                escape(pc.getString(Tag.CodeMeaning))+"^"+
                escape(pc.getString(Tag.CodingSchemeDesignator)));
        } else {
            // With no code sequence, the step description alone goes in the second component, as
            // ^desc^.
            String desc = sps.getString(Tag.ScheduledProcedureStepDescription);
            if(desc!=null)
                put(ProtocolCode, "^"+escape(desc)+"^");
        }
    }

    /**
     * Unlike the other segments' escape, this returns an empty string for null; e.g. A|B becomes
     * A\F\B and a carriage return becomes \X0D\.
     */
    private static String escape(String val) {
        if(val==null)
            return "";
        StringBuilder buf = new StringBuilder(val.length());
        for(int i=0; i<val.length(); i++) {
            char c = val.charAt(i);
            switch(c) {
            case '\\': buf.append("\\E\\"); break;
            case '|': buf.append("\\F\\"); break;
            case '^': buf.append("\\S\\"); break;
            case '&': buf.append("\\T\\"); break;
            case '~': buf.append("\\R\\"); break;
            case '\r': buf.append("\\X0D\\"); break;
            case '\n': buf.append("\\X0A\\"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
