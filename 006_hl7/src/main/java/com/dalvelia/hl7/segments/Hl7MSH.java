package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

public class Hl7MSH extends Hl7Segment {

    public static final int FieldSeparator = 1;
    public static final int EncodingChars = 2;
    public static final int SendingApp = 3;
    public static final int SendingProc = 4;
    public static final int ReceivingApp = 5;
    public static final int ReceivingProc = 6;
    public static final int MessageTime = 7;
    public static final int MessageType = 9;
    public static final int MessageControlID = 10;
    public static final int ProcessingID = 11;
    public static final int VersionID = 12;
    public static final int CharacterSet = 18;
    
    public Hl7MSH() {
        super("MSH");
        // compose already writes a separator after the id, so field 1 is marked Skip.
        put(FieldSeparator, Skip);
        put(EncodingChars, "^~\\&");
        put(VersionID, "2.5");
        put(CharacterSet, "UNICODE UTF-8");
    }


}
