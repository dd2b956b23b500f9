package com.dalvelia.examples;

import com.dalvelia.codes.CodeUnitVoltage;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * Prints the SI multiplier of a voltage unit code. Usage: CodesExample &lt;code value&gt; &lt;code meaning&gt;
 */
public class CodesExample {

    public static void main(String[] args) {
        // The code item holds only value and meaning, no coding scheme.
        DicomObject code = new BasicDicomObject();
        // Both arguments are required; fewer throw.
        code.putString(Tag.CodeValue, VR.SH, args[0]);
        code.putString(Tag.CodeMeaning, VR.LO, args[1]);
        System.out.println(args[0] + " (" + args[1] + "): x " + new CodeUnitVoltage(code).toSIUnit());
    }
}
