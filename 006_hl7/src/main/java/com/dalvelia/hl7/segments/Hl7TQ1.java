package com.dalvelia.hl7.segments;

import com.dalvelia.hl7.Hl7Segment;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class Hl7TQ1 extends Hl7Segment {

    public static final int StartDateTime = 7;
    public static final int Priority = 9;
    
    public Hl7TQ1() {
        super("TQ1");
    }

    public void fill(DicomObject dcm) {
        DicomElement spss = dcm.get(Tag.ScheduledProcedureStepSequence);
        if(spss==null || spss.isEmpty())
            return;
        DicomObject sps = spss.getDicomObject();
        // Only the start date is required; when the start time yields null, putDT writes the
        // eight-digit date alone.
        if(sps.containsValue(Tag.ScheduledProcedureStepStartDate))
            putDT(StartDateTime, 
                    sps.getDate(Tag.ScheduledProcedureStepStartDate), 
                    sps.getDate(Tag.ScheduledProcedureStepStartTime));
    }
}
