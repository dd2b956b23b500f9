package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7PID extends Hl7Segment {

    public static final int SetID = 1;
    public static final int PatientID = 3;
    public static final int PatientName = 5;
    public static final int BirthDate = 7;
    public static final int PatientSex = 8;
    
    public Hl7PID() {
        super("PID");
        put(SetID, "1");
    }
    
    public void fill(DicomObject dcm) {
        if(dcm.containsValue(Tag.PatientID))
            put(PatientID, escape(dcm.getString(Tag.PatientID), false));
        if(dcm.containsValue(Tag.PatientName))
            put(PatientName, escape(dcm.getString(Tag.PatientName), true));
        if(dcm.containsValue(Tag.PatientBirthDate))
            putDA(BirthDate, dcm.getDate(Tag.PatientBirthDate));
        if(dcm.containsValue(Tag.PatientSex))
            put(PatientSex, escape(dcm.getString(Tag.PatientSex), false));
    }

    /**
     * Null input returns null, which put ignores.
     */
    private static String escape(String val, boolean keepComponents) {
        if(val==null)
            return null;
        StringBuilder buf = new StringBuilder(val.length());
        for(int i=0; i<val.length(); i++) {
            char c = val.charAt(i);
            switch(c) {
            case '\\': buf.append("\\E\\"); break;
            case '|': buf.append("\\F\\"); break;
            case '^':
                if(keepComponents)
                    buf.append(c);
                else
                    buf.append("\\S\\");
                break;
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
