package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

/**
 * Holds only the set ID; the patient class index is left for callers to fill.
 */
public class Hl7PV1 extends Hl7Segment {

    public static final int SetID = 1;
    public static final int PatientClass = 2;
    
    public Hl7PV1() {
        super("PV1");
        put(SetID, "1");
    }
}
