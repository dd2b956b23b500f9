package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7ZDS extends Hl7Segment {

    public static final int StudyInstanceUid = 1;
    
    public Hl7ZDS() {
        super("ZDS");
    }
    
    public void fill(DicomObject dcm) {
        if(dcm.containsValue(Tag.StudyInstanceUID))
            put(StudyInstanceUid, escape(dcm.getString(Tag.StudyInstanceUID)));
    }

    /**
     * Each of \ | ^ & ~ CR and LF becomes an escape sequence, such as \F\ for '|'. Null is
     * returned unchanged, so put leaves field 1 unset and compose writes only ZDS|.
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
