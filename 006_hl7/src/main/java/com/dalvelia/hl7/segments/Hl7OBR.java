package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7OBR extends Hl7Segment {

    public static final int SetID = 1;
    public static final int PlacerOrderNumber = 2;
    public static final int UniversalServiceIdentifier = 4;
    public static final int OrderPlacer1 = 18;
    public static final int OrderPlacer2 = 19;
    public static final int FillersField1 = 20;
    public static final int FillersField2 = 21;
    public static final int DiagnosticServiceSectID = 24;
    
    public Hl7OBR() {
        super("OBR");
        // Set ID is fixed at 1, so maxIdx starts at 1 and compose writes at least that field.
        put(SetID, "1");
    }
    
    public void fill(DicomObject dcm) {
        if(dcm.containsValue(Tag.RequestedProcedureID))
            put(OrderPlacer2, escape(dcm.getString(Tag.RequestedProcedureID)));
    }

    /**
     * Replaces each HL7 delimiter with its escape sequence, e.g. a^b becomes a\S\b; null stays
     * null, so put then stores nothing for that field.
     */
    private static String escape(String val) {
        if(val==null)
            return null;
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
