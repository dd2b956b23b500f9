package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7ORC extends Hl7Segment {

    /**
     * String codes that callers pass to put; compose writes the string value, not the constant
     * name.
     */
    public static final String NW = "NW";
    public static final String XO = "CO";
    public static final String CA = "CA";
    
    public static final String SC = "SC";
    public static final String SC_SC = "SC";
    public static final String SC_CM = "CM";
    public static final String SC_CA = "CA";
    public static final String SC_IP = "IP";
    public static final String SC_DC = "DC";
    public static final int OrderControl = 1;
    public static final int PlacerOrderNumber = 2;
    public static final int OrderStatus = 5;
    
    public Hl7ORC() {
        super("ORC");
    }
    
    public void fill(DicomObject dcm) {
        if(dcm.containsValue(Tag.AccessionNumber))
            put(PlacerOrderNumber, escape(dcm.getString(Tag.AccessionNumber)));
    }

    /**
     * Null stays null so put skips the field; e.g. an accession number 12&3 becomes 12\T\3.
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
